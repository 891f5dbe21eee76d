package beans;

import java.beans.BeanDescriptor;

/**
 * Default BeanDescriptor for the ARCBeanInfo.<p>
 */
final class DefaultBeanDescriptor1 extends BeanDescriptor {
	
	// The name of the bean.
	private String displayName;
	
	public DefaultBeanDescriptor1(ARCBeanInfo1 beanInfo) {
		super(beanInfo.getType());
	}
	
	/**
	 * Returns null until setDisplayName is called; the inherited name is not used.
	 */
	public String getDisplayName() {
		return displayName;
	}
	
	public void setDisplayName(String name) {
		displayName = name;
	}
}
