/*
 * Contract for requests that collect file parts and string fields by parameter name and return
 * them as maps.
 */
package com.quarora.commons.net;

import java.io.File;
import java.util.Map;

public interface MultiPartRequest {


	public void addFileUpload(String param, File rawName);


	public void addStringUpload(String param, String stringData);


	public Map<String, Object> getFileUploads();


	public Map<String, Object> getStringUploads();

}
