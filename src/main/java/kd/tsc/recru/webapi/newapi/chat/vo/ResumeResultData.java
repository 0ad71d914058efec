/*
 * Serializable holder that pairs an optional resume id with an arbitrary parameter object; the
 * one-argument constructor leaves resumeId null.
 */
package kd.tsc.recru.webapi.newapi.chat.vo;

import java.io.Serializable;

public class ResumeResultData implements Serializable {
	private static final long serialVersionUID = 4952474054216882216L;

	private Long resumeId;
	/**
	 * Held as a plain Object, so its type isn't checked here, and default serialization of this
	 * holder needs the stored value to be serializable too.
	 */
	private Object paramObj;

	public ResumeResultData() {
	}

	public ResumeResultData(Object paramObj) {
		this.paramObj = paramObj;
	}

	public ResumeResultData(Long resumeId, Object paramObj) {
		this.resumeId = resumeId;
		this.paramObj = paramObj;
	}

	public Long getResumeId() {
		return resumeId;
	}

	public void setResumeId(Long resumeId) {
		this.resumeId = resumeId;
	}

	public Object getParamObj() {
		return paramObj;
	}

	public void setParamObj(Object paramObj) {
		this.paramObj = paramObj;
	}
}
