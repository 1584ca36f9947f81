package com.bradetec.mf.common.metrics;

import java.io.Serializable;

/**
 * A set of metric values read at one time. Passed to and from management beans.
 */
public interface IMetricsData extends Serializable {
}
