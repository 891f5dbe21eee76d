package beans;

import java.beans.BeanDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * BeanInfo of one bean class; its descriptor is a DefaultBeanDescriptor1.
 */
public class ARCBeanInfo1 extends SimpleBeanInfo {

	private final Class<?> type;

	public ARCBeanInfo1(Class<?> type) {
		this.type = type;
	}

	/** the described bean class */
	public Class<?> getType() {
		return type;
	}

	public BeanDescriptor getBeanDescriptor() {
		return new DefaultBeanDescriptor1(this);
	}
}
