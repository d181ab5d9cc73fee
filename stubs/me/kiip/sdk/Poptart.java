// Stand-in for the Kiip reward service's reward (an ad and reward service is not rebuilt here).
package me.kiip.sdk;

/** The reward for one saved moment. */
public class Poptart {
	private final String moment;

	Poptart(String moment) {
		this.moment = moment;
	}

	public String getMoment() {
		return moment;
	}
}
