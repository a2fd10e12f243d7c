package com.calsalin.pdftoimage.resources;

import java.lang.management.ManagementFactory;

/**
 * PhysicalMemory - the size of the installed memory.
 *
 */
public class PhysicalMemory {

	/**
	 * Returns the total physical memory of the machine.
	 * @return size in bytes
	 */
	public static long getPhysicalMemory() {
		com.sun.management.OperatingSystemMXBean os =
			(com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		return os.getTotalMemorySize();
	}

}
