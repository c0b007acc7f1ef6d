package com.tellenix.connect.client;

import com.tellenix.connect.client.interfaces.IDownloadUpdateStatusUserdata;

public class ManifestProgressUserdata implements IDownloadUpdateStatusUserdata {
	
	private Manifest manifest = null;

	/** Constructor for the ManifestProgressUserdata class.
	 *
	 * @param manifest the manifest whose download progress is reported
	 */
	public ManifestProgressUserdata(Manifest manifest) {
		// The callback reads this manifest without a null check, so a null manifest fails there.
		this.manifest = manifest;
	}
	
	/** Get manifest reference
	 * 
	 * @return manifest object
	 */
	public Manifest getManifest() {
		return this.manifest;
	}


}
