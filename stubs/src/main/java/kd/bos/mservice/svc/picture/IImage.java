// Stand-in of the host platform: an image control's client-side API.
package kd.bos.mservice.svc.picture;

public interface IImage {
	void setUrl(String url);
}
