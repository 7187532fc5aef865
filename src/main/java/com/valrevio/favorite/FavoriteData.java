package com.valrevio.favorite;

import com.yt.ytdeep.client.dto.ResourceDTO;

import java.io.Serializable;

/**
 * A thing that can be a favourite of the user: its id, its kind (UserFavoriteDTO target types:
 * video, audio, lesson, ...) and its title; for a resource, the resource as well.
 */
public class FavoriteData implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long id;
    private final Integer type;
    private final String title;
    private ResourceDTO resourceDTO;

    public FavoriteData(long id, int type, String title) {
        this.id = id;
        this.type = type;
        this.title = title;
    }

    public FavoriteData(ResourceDTO resource, int type) {
        this(resource.getId() == null ? 0L : resource.getId(), type, resource.getTitle());
        this.resourceDTO = resource;
    }

    public Long getId() {
        return id;
    }

    public Integer getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public ResourceDTO getResourceDTO() {
        return resourceDTO;
    }

    public void setResourceDTO(ResourceDTO resourceDTO) {
        this.resourceDTO = resourceDTO;
    }

    String key() {
        return type + ":" + id;
    }

    /**
     * The same thing: the same kind and id.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof FavoriteData && key().equals(((FavoriteData) other).key());
    }

    @Override
    public int hashCode() {
        return key().hashCode();
    }
}
