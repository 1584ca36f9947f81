package com.bradetec.mf.common.metrics;

import java.io.Serializable;

/**
 * An alert set on a metric. Passed to and from management beans.
 */
public interface IAlert extends Serializable {
}
