/*
 * Holds one banner's display rate, image, link, serial, version and force flag in public fields.
 * The three-argument constructor sets only link, image and rate, so serial and version stay 0 and
 * force stays false.
 */
package jp.co.welnolio.rhythm_diary.lib;

public class BannerInfo {
	public int rate;	//番組の表示率.
	public String image;
	public String url;
	public int serial;
	public int version;
	public boolean force;

	public BannerInfo(int rate, String image, String url, int serial, int version, boolean force) {
		try {
			this.rate = rate;
			this.image = image;
			this.url = url;
			this.serial = serial;
			this.version = version;
			this.force = force;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public BannerInfo(String url, String image, int rate){
		try {
			this.url = url;
			this.image = image;
			this.rate = rate;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
