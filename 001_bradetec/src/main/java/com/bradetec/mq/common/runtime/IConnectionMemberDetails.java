package com.bradetec.mq.common.runtime;

import java.io.Serializable;

/**
 * Details of one member of a broker connection. Passed to and from the broker's management bean.
 */
public interface IConnectionMemberDetails extends Serializable {
}
