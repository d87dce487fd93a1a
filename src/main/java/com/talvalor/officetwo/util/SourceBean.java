/*
 * Serializable holder for one source's id and name, filled through its setters; both fields are
 * null until set.
 */
package com.talvalor.officetwo.util;

import java.io.Serializable;

/** SourceBean: one customer source choice (id and name). */
public class SourceBean implements Serializable {

	/**
	 * A fixed version id, so serialized copies stay readable as long as the fields keep their
	 * shape.
	 */
	private static final long serialVersionUID = 1L;

	private String sourceId;
	private String sourceName;

	public SourceBean() {
	}

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}
}
