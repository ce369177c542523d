/*
 * Parses the string into a Uri and passes it straight to ImageView.setImageURI, with no caching or
 * background loading here.
 */
package com.quarora.commons.tools;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

public class ImageLoaderUtil {
	
	
	public static void display(Context context,ImageView image,String uri){
		Uri url = Uri.parse(uri);
		image.setImageURI(url);
	}
}
