/*
 * Holds one promoted app's display name, image URL and link, set by the constructor and read
 * through its getters.
 */
package promo;

public class PromoApp {
    String name;
    String imageUrl;
    String url;

    public PromoApp(String name, String imageUrl, String url) {
        this.name = name;
        this.imageUrl = imageUrl;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }
}
