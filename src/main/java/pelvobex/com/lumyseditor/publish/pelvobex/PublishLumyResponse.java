/*
 * Publish reply type: the PelvobexResponse fields plus a process local key and post and share ids,
 * held as Long so they stay null when the reply omits them.
 */
package pelvobex.com.lumyseditor.publish.pelvobex;

import com.pelvobex.core.service.PelvobexResponse;

public class PublishLumyResponse extends PelvobexResponse {

	private String processLocalKey;
	private Long postId;
	private Long shareId;

	public String getProcessLocalKey() {
		return processLocalKey;
	}

	public void setProcessLocalKey(String processLocalKey) {
		this.processLocalKey = processLocalKey;
	}

	public Long getPostId() {
		return postId;
	}

	public void setPostId(Long postId) {
		this.postId = postId;
	}

	public Long getShareId() {
		return shareId;
	}

	public void setShareId(Long shareId) {
		this.shareId = shareId;
	}
	
}
