// Stand-in for the support mediarouter-v7 library, which no registry serves: the control categories a route must offer.
package android.support.v7.media;

import java.util.ArrayList;
import java.util.List;

public final class MediaRouteSelector {

	private final List<String> controlCategories;

	private MediaRouteSelector(List<String> controlCategories) {
		this.controlCategories = controlCategories;
	}

	public static final class Builder {
		private final List<String> controlCategories = new ArrayList<String>();

		public Builder addControlCategory(String category) {
			if (!controlCategories.contains(category)) {
				controlCategories.add(category);
			}
			return this;
		}

		public MediaRouteSelector build() {
			return new MediaRouteSelector(new ArrayList<String>(controlCategories));
		}
	}
}
