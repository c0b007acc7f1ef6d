package com.tellenix.connect.client;

import com.tellenix.connect.client.interfaces.IDownloadUpdateStatusCallback;
import com.tellenix.connect.client.interfaces.IDownloadUpdateStatusUserdata;

// ManifestProgressCallback is a utility class that facilitates
// the correct calculation of the bytes downloaded so far with
// respect to the total size of all update components in the manifest.

public class ManifestProgressCallback implements IDownloadUpdateStatusCallback { 

	@Override
	public DownloadUpdateStatusCallbackReturnType downloadUpdateStatusCallbackMethod(IDownloadUpdateStatusUserdata.DownloadUpdateStage stage, long bytesSoFar, long size, IDownloadUpdateStatusUserdata userdata) {
		// Userdata must be a ManifestProgressUserdata; any other type throws ClassCastException
		// here.
		ManifestProgressUserdata manifestProgressData = (ManifestProgressUserdata)userdata;
		Manifest manifest = manifestProgressData.getManifest();
		// Offsets this component's count by the manifest's current download size, so progress
		// spans the whole manifest: 50 bytes here plus 300 reports 350.
		bytesSoFar += manifest.getCurrentDownloadSize();
		IDownloadUpdateStatusCallback progressCallback = manifest.getProgressCallback();
		IDownloadUpdateStatusUserdata progressUserdata = manifest.getProgressUserdata();
		long manifestTotalSize = manifest.getTotalSize();
		
		if (stage == IDownloadUpdateStatusUserdata.DownloadUpdateStage.DOWNLOAD_UPDATE_STAGE_DOWNLOADING) {
			if (progressCallback != null) {
				// The manifest total replaces the component's own size; other stages are never
				// forwarded.
				return progressCallback.downloadUpdateStatusCallbackMethod(stage, bytesSoFar, manifestTotalSize, progressUserdata);
			}
			else
			{
				return DownloadUpdateStatusCallbackReturnType.FLC_UPDATE_STATUS_RETURN_CONTINUE;  // keep going
			}
		}
		else {
			return DownloadUpdateStatusCallbackReturnType.FLC_UPDATE_STATUS_RETURN_CONTINUE;  // keep going
		}
	}

}
