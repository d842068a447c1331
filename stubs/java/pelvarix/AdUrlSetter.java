/*
 * Stand-in for the pelvarix ad SDK, which is not rebuilt here: no ad server can be had.
 */
package pelvarix;

public interface AdUrlSetter {
    void setAdLocationUrlType(String urlType);

    void setClickUrlType(String urlType);

    void setImpressionUrlType(String urlType);
}
