/*
 * Response listing seeds grouped by seed type name. Each seed has an id, a name, a description and
 * a cover holding two image URLs.
 */
package com.obdevik.dominio.vo;

public class BTSeedListResponseVO extends ResponseVO {
	public BTSeedListResponseBody body;

	public static class BTSeedListResponseBody {
		public BTSeedTypeResponse[] seedtypes;
	}

	public static class BTSeedTypeResponse {
		public String seedtypename;
		public BTSeedResponse[] seeds;

		/**
		 * Static nested type, so it is created without a BTSeedTypeResponse instance.
		 */
		public static class BTSeedResponse {
			public String description;
			public BTCoverResponse cover;
			public String name;
			public int seedid;

			/**
			 * Inner, not static, class, so each instance belongs to an enclosing BTSeedResponse.
			 */
			public class BTCoverResponse {
				public String songimageURL500;
				public String songimageURL170;
			}
		}
	}
}
