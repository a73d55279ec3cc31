/*
 * Holds uri, title and url together with the time the object was created.
 */
package in.dortarix.godel.analytics;

import java.util.Date;

public class ScreenView {
	String uri, title, url;
	Date at;
	
	public ScreenView() {
		this.at = new Date();
	}

}
