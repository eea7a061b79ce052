// Stand-in for the WeChat SDK's WXMediaMessage: title, description and the shared object.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public String title;
    public String description;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /** What a message carries (e.g. WXWebpageObject). */
    public interface IMediaObject {
    }
}
