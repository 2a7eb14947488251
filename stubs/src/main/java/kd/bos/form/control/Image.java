// Stand-in of the host platform: an image control.
package kd.bos.form.control;

import kd.bos.mservice.svc.picture.IImage;

public class Image extends Control implements IImage {
	public void setUrl(String url) {
		clientCall("setUrl", url);
	}
}
