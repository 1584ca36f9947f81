package com.bradetec.mf.common.metrics;

import java.io.Serializable;

/**
 * A description of a metric that a component offers. Passed to and from management beans.
 */
public interface IMetricInfo extends Serializable {
}
