package com.bradetec.mq.common.runtime;

import java.io.Serializable;

/**
 * A handle on an open message browser of the broker. Passed to and from the broker's management bean.
 */
public interface IBrowseToken extends Serializable {
}
