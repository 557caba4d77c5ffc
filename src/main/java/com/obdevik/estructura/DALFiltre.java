package com.obdevik.estructura;

import com.obdevik.CoreApplication;
import com.obdevik.aplicacion.SrvProfile;
import com.obdevik.dominio.BTTag;
import com.obdevik.dominio.vo.BTFiltre;
import com.obdevik.dominio.vo.BTGetAllTagResponseVO;
import com.obdevik.utils.Utils;

import java.net.SocketException;
import java.util.HashMap;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Singleton accessor, though the public constructor still allows other instances.
 */
public class DALFiltre extends DALUtils{

	private static DALFiltre miInstance;
	
	public DALFiltre(){
		super();
	}
	
	/*_Funcion que implementa el patrón de Diseño Singleton_*/
	public static DALFiltre getInstance(){
		if(miInstance==null)
			miInstance = new DALFiltre();
		return miInstance;
	}
	
	/**
	 * Realiza una petición al servicio BT_SERVICE_GETTAGS que devuelve el listado de todos los tags disponibles
	 * Estos tags, tienen asignado un idPadre que se usará para identificar en cual tab irán dispuestos los diferentes tag.
	 * 	Ej. 
	 * 		Géneros y Estilos
	 * 		Estados de Ánimo
	 * 		Personalidades Musicales
	 * 		Momentos
	 * 		Décadas
	 *		Ambientes
	 * 	Cada uno de estos Tabs es diferenciado mediante el idPadre de cada tag
	 * 
	 * @return Devuelve un arreglo con la información de todos los tags
	 */
	public BTFiltre[] getAllTags() throws ConnectTimeoutException, SocketException{
		
        String url = DALServiceUrl.getInstance().BT_SERVICE_GETTAGS;
        HashMap<String, Object> requestParams = new HashMap<String, Object>();        
        
        requestParams.put("listenerdjid",SrvProfile.getInstance().getData("listenerdjid"));
        // Sent as the string "true".
        requestParams.put("onlypopular","true");
        requestParams.put("conntype", Utils.getConnType(CoreApplication.getAppContext()));
		BTGetAllTagResponseVO response = (BTGetAllTagResponseVO) callWSPostWithStringParameters(url, requestParams, BTGetAllTagResponseVO.class);
		
		// Copies each group's tagtypeid into its tags' parenttagid, so a tag alone identifies its
		// tab. body and every tags array must be non-null.
		for(BTFiltre itemFiltre : response.body){
			for(BTTag itemTag : itemFiltre.tags)
				itemTag.parenttagid = itemFiltre.tagtypeid;
		}
		return response.body;		
	}
}
