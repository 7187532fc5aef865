/*
 * Holds a named list of word topics together with a topicIds string; its getters and setters store
 * and return the given values and list as they are.
 */
package com.yt.ytdeep.client.dto;

import java.util.List;

public class WordTopicListDTO {
	private String name;
	private List<WordTopicDTO> topics;
	private String topicIds;
	public String getName() {
		return this.name;
	}
	public void setName(final String name) {
		this.name = name;
	}
	public List<WordTopicDTO> getTopics() {
		return this.topics;
	}
	public void setTopics(final List<WordTopicDTO> topics) {
		this.topics = topics;
	}
	
	public String getTopicIds() {
		return this.topicIds;
	}
	public void setTopicIds(final String topicIds) {
		this.topicIds = topicIds;
	}

}
