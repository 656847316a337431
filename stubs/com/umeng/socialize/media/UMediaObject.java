// Stand-in for the Umeng social SDK (written from its callers).
package com.umeng.socialize.media;

/** What a share carries: an image or a platform's content. */
public abstract class UMediaObject {
}
