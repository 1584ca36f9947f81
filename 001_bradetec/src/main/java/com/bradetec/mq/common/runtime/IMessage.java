package com.bradetec.mq.common.runtime;

import java.io.Serializable;

/**
 * A message as the broker hands it to a management caller. Passed to and from the broker's management bean.
 */
public interface IMessage extends Serializable {
}
