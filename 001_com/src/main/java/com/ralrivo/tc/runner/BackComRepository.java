/*
 * Subclass of TCRunRepository that adds only a logger and an empty constructor.
 */
package com.ralrivo.tc.runner;

import org.apache.log4j.Logger;

public class BackComRepository extends TCRunRepository {
	Logger logger = Logger.getLogger(BackComRepository.class);

	public BackComRepository() {
	}

}
