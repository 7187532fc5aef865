package com.valrevio.kdtk.sqlite.entity;

import com.alibaba.fastjson.JSON;
import com.yt.ytdeep.client.dto.ResourceDTO;
import com.valrevio.base.sqlite.annotation.TableColumn;
import com.valrevio.base.sqlite.annotation.TableEntity;
import com.valrevio.base.sqlite.entity.ITableEntity;

import java.util.List;

/**
 * A user's claim on a downloaded resource: which resource (pcrId, resId) for which user, the
 * entity it was downloaded under (a book, ENTITY_TYPE_BOOK, with its id and name), the resource's
 * name, type, section and length, and the resource itself as JSON. The download task of the file
 * is shared by all users and found by resId; the manager that loads an identity attaches it with
 * setResourceTaskEntity.
 */
@TableEntity(tableName="resource_identity")
public class ResourceIdentityEntity implements ITableEntity {

	/**
	 * Value of entityType for a resource downloaded from a book.
	 */
	public static final Integer ENTITY_TYPE_BOOK = 1;

	/**
	 * The task of this resource's file; not a column.
	 */
	private ResourceTaskEntity resourceTaskEntity;

	@TableColumn(isPrimaryKey=true)
	private Long id;

	@TableColumn
	private Long pcrId;

	@TableColumn
	private Long resId;

	@TableColumn
	private Long userId;

	@TableColumn
	private Long entityId;

	@TableColumn
	private String entityName;

	/** ENTITY_TYPE_BOOK for a book */
	@TableColumn
	private Integer entityType;

	@TableColumn
	private String resName;

	@TableColumn
	private Integer resType;

	@TableColumn
	private Long sectionId;

	@TableColumn
	private Long length;

	/** the ResourceDTO as JSON */
	@TableColumn
	private String dto;

	public ResourceIdentityEntity() {
	}

	/**
	 * The primary key is the logic id.
	 */
	@Override
	public Long getLogicId() {
		return id;
	}

	@Override
	public String getLogicIdColmun() {
		return "id";
	}

	@Override
	public List<String> upgradeSchemas() {
		return null;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getPcrId() {
		return pcrId;
	}

	public void setPcrId(Long pcrId) {
		this.pcrId = pcrId;
	}

	public Long getResId() {
		return resId;
	}

	public void setResId(Long resId) {
		this.resId = resId;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Long getEntityId() {
		return entityId;
	}

	public void setEntityId(Long entityId) {
		this.entityId = entityId;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public Integer getEntityType() {
		return entityType;
	}

	public void setEntityType(Integer entityType) {
		this.entityType = entityType;
	}

	public String getResName() {
		return resName;
	}

	public void setResName(String resName) {
		this.resName = resName;
	}

	public Integer getResType() {
		return resType;
	}

	public void setResType(Integer resType) {
		this.resType = resType;
	}

	public Long getSectionId() {
		return sectionId;
	}

	public void setSectionId(Long sectionId) {
		this.sectionId = sectionId;
	}

	public Long getLength() {
		return length;
	}

	public void setLength(Long length) {
		this.length = length;
	}

	public String getDto() {
		return dto;
	}

	public void setDto(String dto) {
		this.dto = dto;
	}

	public ResourceTaskEntity getResourceTaskEntity() {
		return resourceTaskEntity;
	}

	public void setResourceTaskEntity(ResourceTaskEntity resourceTaskEntity) {
		this.resourceTaskEntity = resourceTaskEntity;
	}

	/**
	 * The resource read back from the dto column; null when none is stored.
	 */
	public ResourceDTO getResourceDTO() {
		if (dto == null || dto.length() == 0) {
			return null;
		}
		return JSON.parseObject(dto, ResourceDTO.class);
	}

	/**
	 * Stores the resource as JSON in the dto column; null clears it.
	 */
	public void setResourceDTO(ResourceDTO resourceDTO) {
		this.dto = resourceDTO == null ? null : JSON.toJSONString(resourceDTO);
	}
}
