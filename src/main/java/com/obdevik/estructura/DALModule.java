package com.obdevik.estructura;

import roboguice.config.AbstractAndroidModule;

/*This module defines the injection of the repositories.*/
public class DALModule extends AbstractAndroidModule{

    @Override
    protected void configure() {
    	// These bindings are unscoped here, so each lookup may yield a new instance.
    	bind(IDALPlayer.class).to(DALPlayerWeb.class);
    	bind(IDALConfiguration.class).to(DALConfiguration.class);
    	bind(IDALStation.class).to(DALStations.class);
    }
}
