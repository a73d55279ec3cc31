/*
 * Holds a description and a Throwable together with the time the holder was created; both setters
 * return this so calls can be chained.
 */
package in.dortarix.godel.analytics;

import java.util.Date;

public class ExceptionTracker {
	String Description;
	Throwable throwable;
	Date at;
	
	public ExceptionTracker() {
		// The timestamp is fixed at construction and no setter changes it.
		this.at = new Date();
	}

	public String getDescription() {
		return Description;
	}

	public ExceptionTracker setDescription(String description) {
		this.Description = description;
		return this;
	}
	
	public Throwable getThrowable() {
		return throwable;
	}

	public ExceptionTracker setThrowable(Throwable throwable) {
		this.throwable = throwable;
		return this;
	}

	public Date getTimeStamp() {
		return this.at;
	}

}
