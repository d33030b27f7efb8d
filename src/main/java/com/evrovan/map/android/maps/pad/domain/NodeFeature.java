/*
 * Mutable holder for one feature record: string ids, caption, type, integer level and clustering
 * values, and a Bound. The fields are public and each setter only assigns its field, so either
 * route sets a value. Strings and bounds start null; level and clustering start at 0.
 */
package com.evrovan.map.android.maps.pad.domain;

import com.evrovan.map.mobile.geometry.Bound;

/**
 * One entry of Response.Data.Feature, filled by JsonUtils.inject through its setters.
 */
public class NodeFeature {
    public String id = null;
    public String dataId = null;
    public String cpid = null;
    public String caption = null;
    public String type = null;
    public int level;
    public int clustering;
    public Bound bounds = null;

    public void setId(String id) {
        this.id = id;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public void setCpid(String cpid) {
        this.cpid = cpid;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setClustering(int clustering) {
        this.clustering = clustering;
    }

    public void setBounds(Bound bounds) {
        this.bounds = bounds;
    }
}
