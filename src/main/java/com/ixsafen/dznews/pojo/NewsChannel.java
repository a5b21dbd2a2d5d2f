package com.ixsafen.dznews.pojo;

import java.io.Serializable;

/**
 * A channel of the left menu (or a banner that leads to one): its title and the id of its data.
 */
public class NewsChannel implements Serializable {
	/**
	 * Serializable so MainNewsActivity can pass a channel as the "channel" Intent extra.
	 */
	private static final long serialVersionUID = 1L;
	private String title;
	private String linkedDataId;

	public String getTitle() {
		return title;
	}

	public String getLinkedDataId() {
		return linkedDataId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setLinkedDataId(String linkedDataId) {
		this.linkedDataId = linkedDataId;
	}
}
