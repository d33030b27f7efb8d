/*
 * Holds one computed drive plan and lets callers walk its step tree and fetch each step's
 * geometry. Steps nest at most two levels as read here: a top-level step either stands alone or
 * holds sub-steps, and the navigation methods treat only leaves (sub-steps, or steps without any)
 * as the visible sequence. Geometry lookups match a step's id against route segment ids one level
 * deep; a top-level segment decodes its own point string, while a sub-segment takes a slice of its
 * parent's string. route and steps are dereferenced without checks, so both must be set first.
 */
package com.evrovan.map.mobile.drive.domain;

import com.evrovan.map.mobile.geometry.Bound;
import com.evrovan.map.mobile.geometry.Coordinate;
import com.evrovan.map.mobile.utils.polyline.PolylineEncoder;
import com.evrovan.map.mobile.utils.tools.CommenParseTools;

import java.util.ArrayList;

public class DriveScheme {
	public String time; // 本次查询服务器端上的时间
	public String type; // 换乘方案类型
	public byte level;

	public Bound bound; // 识途方案最小外接
	public int mode; // 识途方案类型
	public int tactic; // 路线策略
	public double distance; // 识途行驶距离
	public int cost = 0; // 识途行驶时间(秒)
	public float price = 0; // 识途预计花费

	public DriveNode start = null; // 起始节点
	public DriveNode end = null; // 终点节点
	public DriveRoute route = null; // 连续路线段(包含逻辑点段，与物理线相对应)
	public ArrayList<DriveWayPoint> wayPoints = null; // 车辆经过的触点(虚拟路点、GPS点、停车场、加油站等)
	public ArrayList<DriveStep> steps = null; // 车辆每一步行驶方案，分阶段，分类别

	/**
	 * Each top-level segment is tried before its own sub-segments, and the first id match wins;
	 * null when nothing matches.
	 */
	public ArrayList<Coordinate> getStepPoints(DriveStep step) {
		for (int i = 0; i < route.segments.size(); i++) {
			DriveSegment seg = route.segments.get(i);
			DriveLineFeature feature = seg.feature;
			if (seg.id.equals(step.id))
				return PolylineEncoder.decodePoints(feature.pointsTxt, 0);
			if (seg.segments != null && seg.segments.size() > 0) {
				for (int j = 0; j < seg.segments.size(); j++) {
					DriveSegment subSeg = seg.segments.get(j);
					if (subSeg.id.equals(step.id)) {
						DriveLineFeature subFeature = subSeg.feature;
						int start = subFeature.pointsIndex;
						// The slice ends where the next sibling's starts, or at the parent's
						// pointsCount - 1 for the last one; e.g. siblings at 0, 12, 30 with
						// pointsCount 45 give bounds 0–12, 12–30 and 30–44.
						int end = -1;
						if (j < seg.segments.size() - 1)
							end = seg.segments.get(j + 1).feature.pointsIndex;
						else
							end = feature.pointsCount - 1;
						return CommenParseTools
								.parseMidPoints(feature.pointsTxt, start, end);
					}
				}
			}
		}
		return null;
	}

	/**
	 * Same search and slice bounds as getStepPoints, but over the packed level string, so a step's
	 * levels line up with its points.
	 */
	public ArrayList<Integer> getStepLevels(DriveStep step) {
		for (int i = 0; i < route.segments.size(); i++) {
			DriveSegment seg = route.segments.get(i);
			DriveLineFeature feature = seg.feature;
			if (seg.id.equals(step.id))
				return PolylineEncoder.decodeNumbers(feature.pointsLevels);
			if (seg.segments != null && seg.segments.size() > 0) {
				for (int j = 0; j < seg.segments.size(); j++) {
					DriveSegment subSeg = seg.segments.get(j);
					if (subSeg.id.equals(step.id)) {
						DriveLineFeature subFeature = subSeg.feature;
						int start = subFeature.pointsIndex;
						int end = -1;
						if (j < seg.segments.size() - 1)
							end = seg.segments.get(j + 1).feature.pointsIndex;
						else
							end = feature.pointsCount - 1;
						return CommenParseTools.parseMidLevels(
								feature.pointsLevels, start, end);
					}
				}
			}
		}
		return null;
	}

	/**
	 * No slicing here: a matched sub-segment returns its own feature's bound, not its parent's.
	 */
	public Bound getStepBound(DriveStep step) {
		for (int i = 0; i < route.segments.size(); i++) {
			DriveSegment seg = route.segments.get(i);
			if (seg.id.equals(step.id))
				return seg.feature.bound;
			if (seg.segments != null && seg.segments.size() > 0) {
				for (int j = 0; j < seg.segments.size(); j++) {
					DriveSegment subSeg = seg.segments.get(j);
					if (subSeg.id.equals(step.id))
						return subSeg.feature.bound;
				}
			}
		}
		return null;
	}

	/**
	 * True only for the last leaf: the last sub-step of the last top-level step, or that step
	 * itself if it has none. Matching is by id; an empty steps list makes get(-1) throw
	 * IndexOutOfBoundsException.
	 */
	public boolean isEnd(DriveStep step) {
		DriveStep lastStep = steps.get(steps.size() - 1);
		if (lastStep.steps != null && lastStep.steps.size() > 0) {
			DriveStep lastSubStep = lastStep.steps.get(lastStep.steps.size() - 1);
			if (lastSubStep.id.equals(step.id))
				return true;
		} else if (lastStep.id.equals(step.id))
			return true;
		return false;
	}

	/**
	 * Mirror of isEnd for the first leaf, which is the step getFirstStep returns.
	 */
	public boolean isStart(DriveStep step) {
		DriveStep firstStep = steps.get(0);
		if (firstStep.steps != null && firstStep.steps.size() > 0) {
			DriveStep firstSubStep = firstStep.steps.get(0);
			if (firstSubStep.id.equals(step.id))
				return true;
		} else if (firstStep.id.equals(step.id))
			return true;
		return false;
	}

	public DriveStep getFirstStep() {
		DriveStep step = steps.get(0);
		if (step.steps != null && step.steps.size() > 0)
			step = step.steps.get(0);
		return step;
	}

	/**
	 * Walks leaves in order, remembering the last one seen, and returns it when the target id
	 * appears; the first leaf and unknown ids give null.
	 */
	public DriveStep getPreStep(DriveStep step) {
		DriveStep cStep, subCStep, preStep = null;
		for (int i = 0; i < steps.size(); i++) {
			cStep = steps.get(i);
			if (cStep.steps != null && cStep.steps.size() > 0) {
				for (int j = 0; j < cStep.steps.size(); j++) {
					subCStep = cStep.steps.get(j);
					if (subCStep.id.equals(step.id))
						return preStep;
					preStep = subCStep;
				}
			} else {
				if (cStep.id.equals(step.id))
					return preStep;
				preStep = cStep;
			}
		}
		return null;
	}

	/**
	 * Returns the leaf after the matching one by testing the previous leaf at each position. With
	 * leaves A, B1, B2, C (B holding B1 and B2), A gives B1 and B2 gives C; the last leaf and
	 * unknown ids give null.
	 */
	public DriveStep getNextStep(DriveStep step) {
		DriveStep preStep = null;
		DriveStep cStep, subCStep;
		for (int i = 0; i < steps.size(); i++) {
			cStep = steps.get(i);
			if (cStep.steps != null && cStep.steps.size() > 0) {
				for (int j = 0; j < cStep.steps.size(); j++) {
					subCStep = cStep.steps.get(j);
					if (preStep != null && preStep.id.equals(step.id))
						return subCStep;
					preStep = subCStep;
				}
			} else {
				if (preStep != null && preStep.id.equals(step.id))
					return cStep;
				preStep = cStep;
			}
		}
		return null;
	}
}
