/*
 * Holds seven boolean flags: one states whether server-side demographics are allowed, and the rest
 * state which client details are requested. They are set and read through paired accessors that do
 * no validation and have no side effects.
 */
package com.tellenix.connect.client;

public class DemographicsRequestInfo {

    /**
     * Every flag starts false, so a new object allows and requests nothing until a setter is
     * called.
     */
    private boolean serverDemAllowed = false;
    private boolean timeZoneRequested = false;
    private boolean localeRequested = false;
    private boolean osRequested = false;
    private boolean osDetailRequested = false;
    private boolean browserRequested = false;
    private boolean browserDetailRequested = false;

    public DemographicsRequestInfo() {
	}

	public void setServerDemAllowed(boolean serverDemAllowed) {
		this.serverDemAllowed = serverDemAllowed;
	}

	public void setTimeZoneRequested(boolean timeZoneRequested) {
		this.timeZoneRequested = timeZoneRequested;
	}

	public void setLocaleRequested(boolean localeRequested) {
		this.localeRequested = localeRequested;
	}

	public void setOSRequested(boolean osRequested) {
		this.osRequested = osRequested;
	}

	/**
	 * The name is spelled Reqested here and in isOSDetailReqested; callers must use this exact
	 * name to set the flag that getter returns.
	 */
	public void setOSDetailReqested(boolean osDetailRequested) {
		this.osDetailRequested = osDetailRequested;
	}

	public void setBrowserRequested(boolean browserRequested) {
		this.browserRequested = browserRequested;
	}

	public void setBrowserDetailRequested(boolean browserDetailRequested) {
		this.browserDetailRequested = browserDetailRequested;
	}



	public boolean isServerDemAllowed() {
		return serverDemAllowed;
	}
	public boolean isTimeZoneRequested() {
		return timeZoneRequested;
	}
	public boolean isLocaleRequested() {
		return localeRequested;
	}

	public boolean isOSRequested() {
		return osRequested;
	}
	public boolean isOSDetailReqested() {
		return osDetailRequested;
	}
	public boolean isBrowserRequested() {
		return browserRequested;
	}
	public boolean isBrowserDetailRequested() {
		return browserDetailRequested;
	}

}
