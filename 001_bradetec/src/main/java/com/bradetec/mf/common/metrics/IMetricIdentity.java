package com.bradetec.mf.common.metrics;

import java.io.Serializable;

/**
 * The identity of a metric, such as a dotted metric name. Passed to and from management beans.
 */
public interface IMetricIdentity extends Serializable {
}
