package com.bradetec.mq.common.runtime;

import java.io.Serializable;

/**
 * Description of a durable subscription held by the broker. Passed to and from the broker's management bean.
 */
public interface IDurableSubscriptionData extends Serializable {
}
