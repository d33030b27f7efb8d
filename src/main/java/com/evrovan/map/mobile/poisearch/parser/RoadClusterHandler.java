/*
 * Copies "distance" and "section" into a RoadCluster as plain strings, with no numeric parsing,
 * and ignores every other key.
 */
package com.evrovan.map.mobile.poisearch.parser;

import com.evrovan.map.mobile.poisearch.domain.RoadCluster;
import com.evrovan.map.mobile.utils.parser.AbstractHandler;

public class RoadClusterHandler extends AbstractHandler<RoadCluster> {
    @Override
    public RoadCluster onPrepare() {
        return new RoadCluster();
    }

    @Override
    public void handleAttribute(RoadCluster target, String key, Object value) {
        if ("distance".equals(key)) {
            target.setDistance(value.toString());
        } else if ("section".equals(key)) {
            target.setSection(value.toString());
        }
    }
}
