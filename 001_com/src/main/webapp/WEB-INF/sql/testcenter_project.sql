-- Tables of one project's schema testcenter_<id>; run inside that schema when a project is created.

CREATE TABLE IF NOT EXISTS `attribute` (
  id INT NOT NULL AUTO_INCREMENT,
  ab_name VARCHAR(255) NULL,
  ab_desc VARCHAR(255) NULL,
  default_value VARCHAR(255) NULL,
  default1 VARCHAR(255) NULL,
  module_type INT NULL,
  show_type INT NULL,
  visible_type INT NULL,
  defaultvalue VARCHAR(255) AS (default_value) VIRTUAL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `attributeproject` (
  projectid INT NULL,
  fk_attribute_id INT NULL,
  column_seq INT NULL,
  ap_order_id INT NULL,
  ap_moduletype INT NULL,
  KEY idx_attributeproject_proj (projectid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `requirement` (
  rqid INT NOT NULL,
  project_id INT NULL,
  name VARCHAR(255) NULL,
  covered INT NULL,
  author VARCHAR(255) NULL,
  created_date DATETIME NULL,
  created_user VARCHAR(255) NULL,
  priority INT NULL,
  type INT NULL,
  review INT NULL,
  parent_id INT NULL,
  level INT NULL,
  description TEXT NULL,
  rq_remark TEXT NULL,
  theme VARCHAR(255) NULL,
  filename VARCHAR(255) NULL,
  accessory LONGBLOB NULL,
  tier VARCHAR(255) NULL,
  rq_order_id INT NULL,
  rq_state INT NULL,
  rq_child_no INT DEFAULT 0,
  req_rbt VARCHAR(255) NULL,
  rq_lock_type INT DEFAULT 0,
  rq_lock_user VARCHAR(255) NULL,
  rq_last_mender VARCHAR(255) NULL,
  rq_last_modified_date DATETIME NULL,
  principal_user VARCHAR(255) NULL,
  req_impact INT DEFAULT 0,
  content LONGTEXT NULL,
  word_file LONGBLOB NULL,
  br VARCHAR(255) NULL,
  test_item TEXT NULL,
  PRIMARY KEY (rqid),
  KEY idx_requirement_proj (project_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `requirement_attribute_value` (
  rqid INT NOT NULL,
  project_id INT NULL,
  value1 VARCHAR(255) NULL,
  value2 VARCHAR(255) NULL,
  value3 VARCHAR(255) NULL,
  value4 VARCHAR(255) NULL,
  value5 VARCHAR(255) NULL,
  value6 VARCHAR(255) NULL,
  value7 VARCHAR(255) NULL,
  value8 VARCHAR(255) NULL,
  value9 VARCHAR(255) NULL,
  value10 VARCHAR(255) NULL,
  value11 VARCHAR(255) NULL,
  value12 VARCHAR(255) NULL,
  value13 VARCHAR(255) NULL,
  value14 VARCHAR(255) NULL,
  value15 VARCHAR(255) NULL,
  value16 VARCHAR(255) NULL,
  value17 VARCHAR(255) NULL,
  value18 VARCHAR(255) NULL,
  value19 VARCHAR(255) NULL,
  value20 VARCHAR(255) NULL,
  value21 VARCHAR(255) NULL,
  value22 VARCHAR(255) NULL,
  value23 VARCHAR(255) NULL,
  value24 VARCHAR(255) NULL,
  value25 VARCHAR(255) NULL,
  value26 VARCHAR(255) NULL,
  value27 VARCHAR(255) NULL,
  value28 VARCHAR(255) NULL,
  value29 VARCHAR(255) NULL,
  value30 VARCHAR(255) NULL,
  value31 VARCHAR(255) NULL,
  value32 VARCHAR(255) NULL,
  value33 VARCHAR(255) NULL,
  value34 VARCHAR(255) NULL,
  value35 VARCHAR(255) NULL,
  value36 VARCHAR(255) NULL,
  value37 VARCHAR(255) NULL,
  value38 VARCHAR(255) NULL,
  value39 VARCHAR(255) NULL,
  value40 VARCHAR(255) NULL,
  value41 VARCHAR(255) NULL,
  value42 VARCHAR(255) NULL,
  value43 VARCHAR(255) NULL,
  value44 VARCHAR(255) NULL,
  value45 VARCHAR(255) NULL,
  value46 VARCHAR(255) NULL,
  value47 VARCHAR(255) NULL,
  value48 VARCHAR(255) NULL,
  value49 VARCHAR(255) NULL,
  value50 VARCHAR(255) NULL,
  KEY idx_req_attr_value (project_id, rqid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_req_history` (
  pk_id INT NOT NULL,
  project_id INT NULL,
  update_field VARCHAR(255) NULL,
  initial_value TEXT NULL,
  update_value TEXT NULL,
  update_author VARCHAR(255) NULL,
  update_date DATETIME NULL,
  default1 VARCHAR(255) NULL,
  default2 VARCHAR(255) NULL,
  default3 VARCHAR(255) NULL,
  fk_req_id INT NULL,
  PRIMARY KEY (pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `req_filter` (
  id INT NOT NULL AUTO_INCREMENT,
  filter_name VARCHAR(255) NULL,
  project_id INT NULL,
  user_id INT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `req_filter_condition` (
  id INT NOT NULL AUTO_INCREMENT,
  filter_id INT NULL,
  column_index INT NULL,
  column_name VARCHAR(255) NULL,
  filter_flag INT NULL,
  filter_type VARCHAR(32) NULL,
  filter_value TEXT NULL,
  show_flag INT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `requirement_usepoint` (
  id INT NOT NULL AUTO_INCREMENT,
  project_id INT NULL,
  rqid INT NULL,
  name VARCHAR(255) NULL,
  description TEXT NULL,
  created_user VARCHAR(255) NULL,
  created_date DATETIME NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `requirement_testpoint` (
  id INT NOT NULL AUTO_INCREMENT,
  project_id INT NULL,
  rqid INT NULL,
  fk_usepoint_id INT NULL,
  testname VARCHAR(255) NULL,
  description TEXT NULL,
  created_user VARCHAR(255) NULL,
  created_date DATETIME NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `requirement_testpoint_scene` (
  project_id INT NULL,
  test_id INT NULL,
  scene_id INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_req_scene` (
  pk_id INT NOT NULL AUTO_INCREMENT,
  project_id INT NULL,
  fk_req_id INT NULL,
  scene_name VARCHAR(255) NULL,
  scene_desc TEXT NULL,
  scene_rbt VARCHAR(255) NULL,
  scene_complexity VARCHAR(255) NULL,
  master VARCHAR(255) NULL,
  file_name VARCHAR(255) NULL,
  target_source VARCHAR(255) NULL,
  auditing_state INT DEFAULT 0,
  precondition TEXT NULL,
  created_user VARCHAR(255) NULL,
  created_date DATETIME NULL,
  flag INT NULL,
  sceneimg LONGBLOB NULL,
  source_type VARCHAR(255) NULL,
  PRIMARY KEY (pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_scene_set` (
  pk_id INT NOT NULL AUTO_INCREMENT,
  project_id INT NULL,
  fk_scene_id INT NULL,
  case_name VARCHAR(255) NULL,
  fk_com_id INT NULL,
  case_type INT NULL,
  case_role VARCHAR(255) NULL,
  wl_action INT NULL,
  description TEXT NULL,
  created_user VARCHAR(255) NULL,
  created_date DATETIME NULL,
  PRIMARY KEY (pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_scene_set_dep` (
  project_id INT NULL,
  fk_scene_id INT NULL,
  case_name VARCHAR(255) NULL,
  depend VARCHAR(255) NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_scene_set_io` (
  project_id INT NULL,
  fk_scene_id INT NULL,
  type INT NULL,
  name VARCHAR(255) NULL,
  assign TEXT NULL,
  value TEXT NULL,
  description TEXT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `manualscene` (
  seq INT NULL,
  project_id INT NULL,
  fk_scene_id INT NULL,
  name TEXT NULL,
  expected_result TEXT NULL,
  created_user VARCHAR(255) NULL,
  created_date DATETIME NULL,
  description TEXT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `allcase` (
  pk_id INT NOT NULL,
  project_id INT NULL,
  fk_scene_id INT NULL,
  rqid INT NULL,
  group_name VARCHAR(255) NULL,
  name VARCHAR(255) NULL,
  table_name VARCHAR(255) NULL,
  version VARCHAR(255) NULL,
  description TEXT NULL,
  auditing_state VARCHAR(16) NULL,
  is_invalidation INT NULL,
  precondition TEXT NULL,
  created_user VARCHAR(255) NULL,
  created_date DATETIME NULL,
  parent_id INT NULL,
  level INT NULL,
  tier VARCHAR(255) NULL,
  run_state INT DEFAULT 0,
  case_rbt VARCHAR(255) NULL,
  req_impact VARCHAR(16) NULL,
  attribute_1 VARCHAR(255) NULL,
  attribute_2 VARCHAR(255) NULL,
  attribute_3 VARCHAR(255) NULL,
  attribute_4 VARCHAR(255) NULL,
  attribute_5 VARCHAR(255) NULL,
  attribute_6 VARCHAR(255) NULL,
  attribute_7 VARCHAR(255) NULL,
  attribute_8 VARCHAR(255) NULL,
  attribute_9 VARCHAR(255) NULL,
  attribute_10 VARCHAR(255) NULL,
  attribute_11 VARCHAR(255) NULL,
  attribute_12 VARCHAR(255) NULL,
  attribute_13 VARCHAR(255) NULL,
  attribute_14 VARCHAR(255) NULL,
  attribute_15 VARCHAR(255) NULL,
  attribute_16 VARCHAR(255) NULL,
  attribute_17 VARCHAR(255) NULL,
  attribute_18 VARCHAR(255) NULL,
  attribute_19 VARCHAR(255) NULL,
  attribute_20 VARCHAR(255) NULL,
  PRIMARY KEY (pk_id),
  KEY idx_allcase_proj (project_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `allcase_set` (
  project_id INT NULL,
  case_name VARCHAR(255) NULL,
  case_clazz VARCHAR(255) NULL,
  case_type INT NULL,
  case_role VARCHAR(255) NULL,
  case_data VARCHAR(255) NULL,
  table_name VARCHAR(255) NULL,
  wl_action INT NULL,
  wl_case VARCHAR(255) NULL,
  description TEXT NULL,
  case_state INT DEFAULT 0,
  set_name VARCHAR(255) NULL,
  fk_com_id INT NULL,
  version VARCHAR(255) NULL,
  KEY idx_allcase_set (project_id, set_name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `allcase_set_dep` (
  project_id INT NULL,
  case_name VARCHAR(255) NULL,
  depend VARCHAR(255) NULL,
  set_name VARCHAR(255) NULL,
  depend_state INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `allcase_set_io` (
  project_id INT NULL,
  type INT NULL,
  name VARCHAR(255) NULL,
  assign TEXT NULL,
  value TEXT NULL,
  description TEXT NULL,
  state INT NULL,
  set_name VARCHAR(255) NULL,
  sequence INT DEFAULT 0,
  KEY idx_allcase_set_io (project_id, set_name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `manualcase` (
  seq INT NULL,
  contant TEXT NULL,
  project_id INT NULL,
  table_name VARCHAR(255) NULL,
  expected_result TEXT NULL,
  created_date DATETIME NULL,
  designer VARCHAR(255) NULL,
  auditor VARCHAR(255) NULL,
  audited_date DATETIME NULL,
  precondition TEXT NULL,
  description TEXT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `allupload_file` (
  pk_id INT NOT NULL,
  project_id INT NULL,
  file_type INT NULL,
  filepath VARCHAR(255) NULL,
  filepath2 VARCHAR(255) NULL,
  filepath3 VARCHAR(255) NULL,
  file1 VARCHAR(255) NULL,
  file2 VARCHAR(255) NULL,
  file3 VARCHAR(255) NULL,
  fk_id INT NULL,
  PRIMARY KEY (pk_id),
  KEY idx_allupload_file (project_id, fk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `case_filter` (
  id INT NOT NULL AUTO_INCREMENT,
  filter_name VARCHAR(255) NULL,
  project_id INT NULL,
  user_id INT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `case_filter_condition` (
  id INT NOT NULL AUTO_INCREMENT,
  filter_id INT NULL,
  column_index INT NULL,
  column_name VARCHAR(255) NULL,
  filter_flag INT NULL,
  filter_type VARCHAR(32) NULL,
  filter_value TEXT NULL,
  show_flag INT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_depends_refresh` (
  pk_id INT NOT NULL,
  project_id INT NULL,
  target_obj VARCHAR(255) NULL,
  depend_obj VARCHAR(255) NULL,
  obj_type INT NULL,
  update_mode INT DEFAULT 0,
  depend_name VARCHAR(255) NULL,
  PRIMARY KEY (pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `allset` (
  pk_id INT NOT NULL,
  project_id INT NULL,
  parent_id INT NULL,
  group_name VARCHAR(255) NULL,
  name VARCHAR(255) NULL,
  table_name VARCHAR(255) NULL,
  data_name VARCHAR(255) NULL,
  version VARCHAR(255) NULL,
  description TEXT NULL,
  level INT NULL,
  tier VARCHAR(255) NULL,
  created_user VARCHAR(255) NULL,
  created_date DATETIME NULL,
  PRIMARY KEY (pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `allset_set` (
  project_id INT NULL,
  case_name VARCHAR(255) NULL,
  case_clazz VARCHAR(255) NULL,
  case_type INT NULL,
  case_role VARCHAR(255) NULL,
  case_data VARCHAR(255) NULL,
  table_name VARCHAR(255) NULL,
  wl_action INT NULL,
  wl_case VARCHAR(255) NULL,
  version VARCHAR(255) NULL,
  description TEXT NULL,
  case_state INT DEFAULT 0,
  set_name VARCHAR(255) NULL,
  flag INT NULL,
  KEY idx_allset_set (project_id, set_name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `allset_set_dep` (
  project_id INT NULL,
  case_name VARCHAR(255) NULL,
  depend VARCHAR(255) NULL,
  set_name VARCHAR(255) NULL,
  depend_state INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `allset_set_io` (
  project_id INT NULL,
  type INT NULL,
  name VARCHAR(255) NULL,
  assign TEXT NULL,
  value TEXT NULL,
  description TEXT NULL,
  state INT NULL,
  set_name VARCHAR(255) NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_dataport` (
  pk_id INT NOT NULL,
  project_id INT NULL,
  name VARCHAR(255) NULL,
  remark TEXT NULL,
  useType INT DEFAULT 0,
  created_user VARCHAR(255) NULL,
  created_date DATETIME NULL,
  PRIMARY KEY (pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_dp_columns` (
  pk_id INT NOT NULL AUTO_INCREMENT,
  projectId INT NULL,
  fk_dp_id INT NULL,
  column_name VARCHAR(255) NULL,
  column_seq INT NULL,
  PRIMARY KEY (pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_dp_values` (
  pk_id INT NOT NULL AUTO_INCREMENT,
  projectId INT NULL,
  fk_dp_id INT NULL,
  is_used INT DEFAULT 0,
  value1 VARCHAR(255) NULL,
  value2 VARCHAR(255) NULL,
  value3 VARCHAR(255) NULL,
  value4 VARCHAR(255) NULL,
  value5 VARCHAR(255) NULL,
  value6 VARCHAR(255) NULL,
  value7 VARCHAR(255) NULL,
  value8 VARCHAR(255) NULL,
  value9 VARCHAR(255) NULL,
  value10 VARCHAR(255) NULL,
  value11 VARCHAR(255) NULL,
  value12 VARCHAR(255) NULL,
  value13 VARCHAR(255) NULL,
  value14 VARCHAR(255) NULL,
  value15 VARCHAR(255) NULL,
  value16 VARCHAR(255) NULL,
  value17 VARCHAR(255) NULL,
  value18 VARCHAR(255) NULL,
  value19 VARCHAR(255) NULL,
  value20 VARCHAR(255) NULL,
  value21 VARCHAR(255) NULL,
  value22 VARCHAR(255) NULL,
  value23 VARCHAR(255) NULL,
  value24 VARCHAR(255) NULL,
  value25 VARCHAR(255) NULL,
  value26 VARCHAR(255) NULL,
  value27 VARCHAR(255) NULL,
  value28 VARCHAR(255) NULL,
  value29 VARCHAR(255) NULL,
  value30 VARCHAR(255) NULL,
  value31 VARCHAR(255) NULL,
  value32 VARCHAR(255) NULL,
  value33 VARCHAR(255) NULL,
  value34 VARCHAR(255) NULL,
  value35 VARCHAR(255) NULL,
  value36 VARCHAR(255) NULL,
  value37 VARCHAR(255) NULL,
  value38 VARCHAR(255) NULL,
  value39 VARCHAR(255) NULL,
  value40 VARCHAR(255) NULL,
  value41 VARCHAR(255) NULL,
  value42 VARCHAR(255) NULL,
  value43 VARCHAR(255) NULL,
  value44 VARCHAR(255) NULL,
  value45 VARCHAR(255) NULL,
  value46 VARCHAR(255) NULL,
  value47 VARCHAR(255) NULL,
  value48 VARCHAR(255) NULL,
  value49 VARCHAR(255) NULL,
  value50 VARCHAR(255) NULL,
  PRIMARY KEY (pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_dp_values_cases` (
  pk_id INT NOT NULL AUTO_INCREMENT,
  projectId INT NULL,
  fk_dp_value_id INT NULL,
  run_caseId VARCHAR(255) NULL,
  PRIMARY KEY (pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_dp_req_relation` (
  pk_id INT NOT NULL AUTO_INCREMENT,
  project_id INT NULL,
  req_id INT NULL,
  bind_desc TEXT NULL,
  user_name VARCHAR(255) NULL,
  binding_date VARCHAR(32) NULL,
  req_name VARCHAR(255) NULL,
  scene_name VARCHAR(255) NULL,
  para_name VARCHAR(255) NULL,
  cols_name VARCHAR(255) NULL,
  check_mode INT NULL,
  fk_dp_id INT NULL,
  fk_id INT NULL,
  type INT NULL,
  default1 VARCHAR(255) NULL,
  default2 VARCHAR(255) NULL,
  default3 VARCHAR(255) NULL,
  default4 VARCHAR(255) NULL,
  default5 VARCHAR(255) NULL,
  PRIMARY KEY (pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_allcase_review` (
  pk_id INT NOT NULL,
  project_id INT NULL,
  reviewer VARCHAR(255) NULL,
  status INT DEFAULT 0,
  review_deadline DATETIME NULL,
  default1 VARCHAR(255) NULL,
  fk_case_id INT NULL,
  remark TEXT NULL,
  review_datetime DATETIME NULL,
  PRIMARY KEY (pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `lock_manage` (
  id INT NOT NULL AUTO_INCREMENT,
  project_id INT NULL,
  module_id INT NULL,
  isEnableLock INT DEFAULT 0,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `plan_cycle_set` (
  pk_id INT NOT NULL AUTO_INCREMENT,
  project_id INT NULL,
  cycle_id INT NULL,
  plancycleid INT NULL,
  planid INT NULL,
  name VARCHAR(255) NULL,
  set_table_name VARCHAR(255) NULL,
  cycle_state INT NULL,
  created_user VARCHAR(255) NULL,
  created_date DATETIME NULL,
  PRIMARY KEY (pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_task` (
  pk_id INT NOT NULL,
  project_id INT NOT NULL,
  task_name VARCHAR(200),
  time_limit INT DEFAULT 0,
  time_limit_type INT DEFAULT 0,
  percent INT DEFAULT 0,
  priority INT DEFAULT 0,
  start_date DATE,
  end_date DATE,
  last_date_limit DATE,
  date_type INT DEFAULT 0,
  date_limit DATE,
  task_type INT DEFAULT 0,
  task_state INT DEFAULT 0,
  creator VARCHAR(100),
  principal VARCHAR(100),
  remark TEXT,
  created_date DATETIME,
  is_deleted INT NOT NULL DEFAULT 0,
  PRIMARY KEY (pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_task_preceding` (
  task_id INT NOT NULL,
  preceding_id INT NOT NULL,
  PRIMARY KEY (task_id, preceding_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_task_resource` (
  pk_id INT NOT NULL AUTO_INCREMENT,
  task_id INT NOT NULL,
  name VARCHAR(200),
  unit INT DEFAULT 0,
  type INT DEFAULT 0,
  PRIMARY KEY (pk_id),
  KEY idx_tc_task_resource_task (task_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_task_history` (
  pk_id INT NOT NULL AUTO_INCREMENT,
  task_id INT NOT NULL,
  history_type INT,
  init_value VARCHAR(1000),
  update_value VARCHAR(1000),
  remark TEXT,
  update_user VARCHAR(100),
  update_date DATE,
  PRIMARY KEY (pk_id),
  KEY idx_tc_task_history_task (task_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_task_link` (
  pk_id INT NOT NULL,
  project_id INT NOT NULL,
  task_id INT NOT NULL,
  link_type INT NOT NULL,
  name VARCHAR(200),
  creator VARCHAR(100),
  start_time VARCHAR(30),
  end_time VARCHAR(30),
  status INT DEFAULT 0,
  remark TEXT,
  PRIMARY KEY (pk_id),
  KEY idx_tc_task_link_task (project_id, task_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_task_review` (
  pk_id INT NOT NULL,
  link_id INT NOT NULL,
  module_id INT NOT NULL,
  user_id INT NOT NULL,
  status INT NOT NULL DEFAULT 0,
  remark TEXT,
  review_date DATETIME,
  PRIMARY KEY (pk_id),
  KEY idx_tc_task_review_link (link_id),
  KEY idx_tc_task_review_user (user_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `custom_field_table` (
  id INT NOT NULL AUTO_INCREMENT,
  name VARCHAR(64) NOT NULL,
  type VARCHAR(32),
  possible_values VARCHAR(2000) DEFAULT '',
  default_value VARCHAR(255) DEFAULT '',
  valid_regexp VARCHAR(255) DEFAULT '',
  access_level_r INT DEFAULT 0,
  access_level_rw INT DEFAULT 0,
  length_min INT DEFAULT 0,
  length_max INT DEFAULT 0,
  advanced INT DEFAULT 0,
  require_report INT DEFAULT 0,
  require_update INT DEFAULT 0,
  display_report INT DEFAULT 1,
  display_update INT DEFAULT 1,
  require_resolved INT DEFAULT 0,
  display_resolved INT DEFAULT 0,
  display_closed INT DEFAULT 0,
  require_closed INT DEFAULT 0,
  visible_type INT DEFAULT 0,
  role INT DEFAULT 0,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `custom_field_project_table` (
  field_id INT NOT NULL,
  project_id INT NOT NULL,
  sequence INT DEFAULT 0,
  column_seq INT NOT NULL,
  PRIMARY KEY (field_id, project_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `custom_field_value_table` (
  bug_id INT NOT NULL,
  project_id INT NOT NULL,
  value1 VARCHAR(255),
  value2 VARCHAR(255),
  value3 VARCHAR(255),
  value4 VARCHAR(255),
  value5 VARCHAR(255),
  value6 VARCHAR(255),
  value7 VARCHAR(255),
  value8 VARCHAR(255),
  value9 VARCHAR(255),
  value10 VARCHAR(255),
  value11 VARCHAR(255),
  value12 VARCHAR(255),
  value13 VARCHAR(255),
  value14 VARCHAR(255),
  value15 VARCHAR(255),
  value16 VARCHAR(255),
  value17 VARCHAR(255),
  value18 VARCHAR(255),
  value19 VARCHAR(255),
  value20 VARCHAR(255),
  value21 VARCHAR(255),
  value22 VARCHAR(255),
  value23 VARCHAR(255),
  value24 VARCHAR(255),
  value25 VARCHAR(255),
  value26 VARCHAR(255),
  value27 VARCHAR(255),
  value28 VARCHAR(255),
  value29 VARCHAR(255),
  value30 VARCHAR(255),
  value31 VARCHAR(255),
  value32 VARCHAR(255),
  value33 VARCHAR(255),
  value34 VARCHAR(255),
  value35 VARCHAR(255),
  value36 VARCHAR(255),
  value37 VARCHAR(255),
  value38 VARCHAR(255),
  value39 VARCHAR(255),
  value40 VARCHAR(255),
  value41 VARCHAR(255),
  value42 VARCHAR(255),
  value43 VARCHAR(255),
  value44 VARCHAR(255),
  value45 VARCHAR(255),
  value46 VARCHAR(255),
  value47 VARCHAR(255),
  value48 VARCHAR(255),
  value49 VARCHAR(255),
  value50 VARCHAR(255),
  PRIMARY KEY (bug_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_notices` (
  pk_id INT NOT NULL AUTO_INCREMENT,
  title VARCHAR(255) NULL,
  content TEXT NULL,
  significance INT NULL,
  status INT NULL,
  created_user VARCHAR(255) NULL,
  created_date DATETIME NULL,
  project_id INT NULL,
  modifed_user VARCHAR(255) NULL,
  modified_date DATETIME NULL,
  PRIMARY KEY (pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `project_table_value` (
  projectId INT NOT NULL,
  value1 VARCHAR(255),
  value2 VARCHAR(255),
  value3 VARCHAR(255),
  value4 VARCHAR(255),
  value5 VARCHAR(255),
  value6 VARCHAR(255),
  value7 VARCHAR(255),
  value8 VARCHAR(255),
  value9 VARCHAR(255),
  value10 VARCHAR(255),
  value11 VARCHAR(255),
  value12 VARCHAR(255),
  value13 VARCHAR(255),
  value14 VARCHAR(255),
  value15 VARCHAR(255),
  value16 VARCHAR(255),
  value17 VARCHAR(255),
  value18 VARCHAR(255),
  value19 VARCHAR(255),
  value20 VARCHAR(255),
  value21 VARCHAR(255),
  value22 VARCHAR(255),
  value23 VARCHAR(255),
  value24 VARCHAR(255),
  value25 VARCHAR(255),
  value26 VARCHAR(255),
  value27 VARCHAR(255),
  value28 VARCHAR(255),
  value29 VARCHAR(255),
  value30 VARCHAR(255),
  PRIMARY KEY (projectId)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_report` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(200) DEFAULT NULL,
  `seriesType` INT DEFAULT NULL,
  `seriesConditions` TEXT,
  `conditions` TEXT,
  `chartType` INT DEFAULT NULL,
  `userName` VARCHAR(100) DEFAULT NULL,
  `projectId` INT DEFAULT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `testplan` (
  pk_id INT NOT NULL AUTO_INCREMENT,
  estimate_startDate DATETIME NULL,
  estimate_endDate DATETIME NULL,
  fact_startDate DATETIME NULL,
  fact_endDate DATETIME NULL,
  tier VARCHAR(255) NULL,
  planType INT NULL,
  default1 VARCHAR(255) NULL,
  default2 VARCHAR(255) NULL,
  default3 VARCHAR(255) NULL,
  project_id VARCHAR(50) NULL,
  name VARCHAR(255) NULL,
  description TEXT NULL,
  envdesc TEXT NULL,
  reqs TEXT NULL,
  testset VARCHAR(255) NULL,
  created_user VARCHAR(255) NULL,
  created_date DATETIME NULL,
  plan_rbt VARCHAR(255) NULL,
  PRIMARY KEY (pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `plan_cycle` (
  pk_id INT NOT NULL AUTO_INCREMENT,
  plan_id INT NULL,
  name VARCHAR(255) NULL,
  startDate DATETIME NULL,
  endDate DATETIME NULL,
  description TEXT NULL,
  cycle_type INT NULL,
  cycle_state INT NULL,
  created_user VARCHAR(255) NULL,
  created_date DATETIME NULL,
  parentId INT NULL,
  default1 VARCHAR(255) NULL,
  default2 VARCHAR(255) NULL,
  default3 VARCHAR(255) NULL,
  PRIMARY KEY (pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `plan_version_req` (
  id INT NOT NULL AUTO_INCREMENT,
  project_id INT NULL,
  version_id VARCHAR(50) NULL,
  version_name VARCHAR(255) NULL,
  req_id VARCHAR(50) NULL,
  req_name VARCHAR(255) NULL,
  req_version_number VARCHAR(50) NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_constraints_rule` (
  pk_id INT NOT NULL AUTO_INCREMENT,
  check_field VARCHAR(255) NULL,
  check_name VARCHAR(255) NULL,
  check_rule TEXT NULL,
  con_value VARCHAR(255) NULL,
  condition_field VARCHAR(255) NULL,
  conditions TEXT NULL,
  default1 VARCHAR(255) NULL,
  description TEXT NULL,
  fk_com_id VARCHAR(255) NULL,
  paramvalue VARCHAR(255) NULL,
  project_id INT NULL,
  read_only_marking VARCHAR(255) NULL,
  res_value VARCHAR(255) NULL,
  target_field VARCHAR(255) NULL,
  PRIMARY KEY (pk_id),
  KEY idx_tc_constraints_rule_proj (project_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `manualcomponent` (
  seq INT NULL,
  project_id VARCHAR(50) NULL,
  comid VARCHAR(255) NULL,
  com_name VARCHAR(255) NULL,
  contant TEXT NULL,
  expected_result TEXT NULL,
  KEY idx_manualcomponent_com (project_id, comid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `application_table` (
  appNo INT NOT NULL,
  appName VARCHAR(64) NOT NULL,
  priorityNo INT NOT NULL,
  appLevel INT DEFAULT 0,
  appDesc VARCHAR(255) DEFAULT '',
  flag VARCHAR(32) DEFAULT '',
  belong_module INT DEFAULT 0,
  appGroupNo INT DEFAULT 0,
  PRIMARY KEY (appNo)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `mcm_run_baseinfo` (
  run_id VARCHAR(100) NOT NULL,
  run_project_id VARCHAR(50),
  plan_run_name VARCHAR(255),
  run_name VARCHAR(255),
  run_add_time DATETIME,
  run_perform_starttime DATETIME,
  run_perform_endtime DATETIME,
  run_perform_uname VARCHAR(100),
  plan_state INT,
  run_desc TEXT,
  run_remarks TEXT,
  cycle_set_id INT,
  PRIMARY KEY (run_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `mcm_case_baseinfo` (
  case_id VARCHAR(100) NOT NULL,
  case_user_name VARCHAR(100),
  case_name VARCHAR(255),
  case_version VARCHAR(100),
  case_state INT,
  case_starttime DATETIME,
  case_endtime DATETIME,
  group_run_id VARCHAR(100),
  group_name VARCHAR(255),
  demand_id VARCHAR(255),
  case_error_desc TEXT,
  case_error_file VARCHAR(255),
  case_desc TEXT,
  case_precondition TEXT,
  case_source_id INT,
  parent_id INT,
  req_id INT,
  scene_id INT,
  PRIMARY KEY (case_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `mcm_case_steps_baseinfo` (
  steps_id INT NOT NULL AUTO_INCREMENT,
  case_id VARCHAR(100),
  case_steps TEXT,
  case_steps_seq INT NOT NULL DEFAULT 0,
  case_expected_result TEXT,
  case_fact_result TEXT,
  description TEXT,
  PRIMARY KEY (steps_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `mcm_case_log_steps_baseinfo` (
  steps_id INT NOT NULL AUTO_INCREMENT,
  case_id VARCHAR(100),
  case_steps TEXT,
  case_steps_seq INT NOT NULL DEFAULT 0,
  case_expected_result TEXT,
  case_fact_result TEXT,
  description TEXT,
  PRIMARY KEY (steps_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `mcm_case_file` (
  file_id INT NOT NULL AUTO_INCREMENT,
  case_id VARCHAR(100),
  file_str VARCHAR(255),
  server_str VARCHAR(255),
  PRIMARY KEY (file_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `mcm_run_log_baseinfo` (
  run_log_id INT NOT NULL AUTO_INCREMENT,
  run_plan_name VARCHAR(255),
  run_name VARCHAR(255),
  run_owner_uname VARCHAR(100),
  run_desc TEXT,
  run_remarks TEXT,
  run_log_state INT NOT NULL DEFAULT 0,
  run_starttime DATETIME,
  run_endtime DATETIME,
  run_success_num INT NOT NULL DEFAULT 0,
  run_fail_num INT NOT NULL DEFAULT 0,
  run_notexec_num INT NOT NULL DEFAULT 0,
  project_id INT,
  cycle_set_id INT NOT NULL DEFAULT 0,
  PRIMARY KEY (run_log_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `mcm_case_log_baseinfo` (
  log_id INT NOT NULL AUTO_INCREMENT,
  log_run_baseinfo_id INT,
  log_case_id VARCHAR(100),
  log_case_name VARCHAR(255),
  log_case_group_name VARCHAR(255),
  log_case_version VARCHAR(100),
  log_user_name VARCHAR(100),
  log_table_name VARCHAR(255),
  case_desc TEXT,
  case_error_desc TEXT,
  case_precondition TEXT,
  log_state INT,
  log_case_starttime DATETIME,
  log_case_endtime DATETIME,
  log_starttime DATETIME,
  log_endtime DATETIME,
  log_submit_state INT,
  log_source_id INT,
  req_id INT,
  scene_id INT,
  PRIMARY KEY (log_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `mcm_case_req_scene` (
  project_id INT,
  req_id INT,
  reqname VARCHAR(255),
  case_table_name VARCHAR(255),
  case_rbt VARCHAR(50),
  scene_id INT,
  sencename VARCHAR(255),
  case_is_invalidation INT,
  log_run_baseinfo_id VARCHAR(50)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `allrun` (
  project_id VARCHAR(50) NOT NULL,
  sourcedb VARCHAR(255),
  runtimetable VARCHAR(255) NOT NULL,
  runname VARCHAR(255),
  runner VARCHAR(100),
  setname VARCHAR(255),
  setversion VARCHAR(100),
  description TEXT,
  state INT NOT NULL DEFAULT 0,
  start DATETIME,
  finish DATETIME,
  maxreqlevel INT NOT NULL DEFAULT 0,
  PRIMARY KEY (project_id, runtimetable)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `allrun_caselog` (
  project_id VARCHAR(50) NOT NULL,
  rqid INT,
  case_name VARCHAR(255) NOT NULL,
  case_clazz VARCHAR(255),
  type INT NOT NULL DEFAULT 0,
  ready INT NOT NULL DEFAULT 0,
  total INT NOT NULL DEFAULT 0,
  success INT NOT NULL DEFAULT 0,
  failed INT NOT NULL DEFAULT 0,
  checktotal INT NOT NULL DEFAULT 0,
  checkfailed INT NOT NULL DEFAULT 0,
  state INT,
  set_name VARCHAR(255) NOT NULL,
  runname VARCHAR(255) NOT NULL,
  table_name VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `user_table` (
  id INT NOT NULL AUTO_INCREMENT,
  username VARCHAR(64) DEFAULT '',
  realname VARCHAR(64) DEFAULT '',
  password VARCHAR(128) DEFAULT '',
  email VARCHAR(128) DEFAULT '',
  phone VARCHAR(32) DEFAULT '',
  mobile VARCHAR(32) DEFAULT '',
  date_created DATETIME NULL,
  last_visit DATETIME NULL,
  enabled SMALLINT DEFAULT 1,
  protected SMALLINT DEFAULT 0,
  access_level SMALLINT DEFAULT 10,
  login_count INT DEFAULT 0,
  lost_password_request_count SMALLINT DEFAULT 0,
  failed_login_count SMALLINT DEFAULT 0,
  current_project_id INT DEFAULT -1,
  manager INT NULL,
  PRIMARY KEY (id),
  KEY idx_user_username (username)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `project_table` (
  id INT NOT NULL AUTO_INCREMENT,
  name VARCHAR(128) DEFAULT '',
  status SMALLINT DEFAULT 10,
  enabled SMALLINT DEFAULT 1,
  view_state SMALLINT DEFAULT 10,
  access_min SMALLINT DEFAULT 10,
  description TEXT,
  workflow INT NULL,
  manager INT NULL,
  create_date DATETIME NULL,
  pro_code VARCHAR(64) NULL,
  pro_pm VARCHAR(64) NULL,
  pro_testManager VARCHAR(64) NULL,
  pro_type INT DEFAULT 0,
  pro_scope INT DEFAULT 0,
  pro_test_type INT DEFAULT 0,
  pro_parent_system INT DEFAULT 0,
  pro_beginTime VARCHAR(32) NULL,
  pro_endTime VARCHAR(32) NULL,
  pro_planBeginTime VARCHAR(32) NULL,
  pro_planEndTime VARCHAR(32) NULL,
  pro_info TEXT,
  pro_person_number INT DEFAULT 0,
  pro_pm_phone VARCHAR(32) NULL,
  pro_tm_phone VARCHAR(32) NULL,
  pro_req_code VARCHAR(64) NULL,
  pro_testResouce TEXT,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `project_user_list_table` (
  project_id INT NOT NULL,
  user_id INT NOT NULL,
  access_level SMALLINT DEFAULT 0,
  is_book_mail INT DEFAULT 0,
  PRIMARY KEY (project_id, user_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tx_pklistmemo` (
  plname VARCHAR(64),
  tx_index INT DEFAULT 0,
  tx_value INT DEFAULT 0,
  tx_desc VARCHAR(255) DEFAULT '',
  display VARCHAR(255) DEFAULT '',
  project_id INT DEFAULT -1,
  pk_id INT NOT NULL AUTO_INCREMENT,
  PRIMARY KEY (pk_id),
  KEY idx_pklistmemo_plname (plname, project_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tx_pklist` (
  fldname VARCHAR(64) NOT NULL,
  plname VARCHAR(64) DEFAULT '',
  type VARCHAR(32) DEFAULT '',
  PRIMARY KEY (fldname)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `priority_table` (
  pk_id INT NOT NULL AUTO_INCREMENT,
  project_id INT DEFAULT -1,
  priority_field TEXT,
  fun_group_name VARCHAR(128) DEFAULT '',
  remark VARCHAR(255) DEFAULT '',
  access_level INT DEFAULT 0,
  is_default INT DEFAULT 0,
  PRIMARY KEY (pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `role_fun_group` (
  id INT NOT NULL AUTO_INCREMENT,
  project_id INT,
  fk_priority_id INT,
  username VARCHAR(64),
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

-- 工作流的角色与用户 (启动时 ConfigLoad.importRoleAndUser 由 tx_pklistmemo 与 user_table 导入)
CREATE TABLE IF NOT EXISTS `sw_role` (
  roleid INT NOT NULL PRIMARY KEY,
  name VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `user` (
  userid INT NOT NULL PRIMARY KEY,
  name VARCHAR(255),
  roleid INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `bug_table` (
  id INT NOT NULL AUTO_INCREMENT,
  project_id INT DEFAULT 0,
  reporter_id INT DEFAULT 0,
  handler_id INT DEFAULT 0,
  duplicate_id INT DEFAULT 0,
  priority SMALLINT DEFAULT 0,
  severity SMALLINT DEFAULT 0,
  reproducibility SMALLINT DEFAULT 0,
  status SMALLINT DEFAULT 0,
  resolution SMALLINT DEFAULT 0,
  projection SMALLINT DEFAULT 0,
  category VARCHAR(128) DEFAULT '',
  date_submitted DATETIME NULL,
  last_updated DATETIME NULL,
  eta SMALLINT DEFAULT 0,
  bug_text_id INT DEFAULT 0,
  os VARCHAR(128) DEFAULT '',
  os_build VARCHAR(128) DEFAULT '',
  platform VARCHAR(128) DEFAULT '',
  version VARCHAR(128) DEFAULT '',
  fixed_in_version VARCHAR(128) DEFAULT '',
  build VARCHAR(128) DEFAULT '',
  profile_id INT DEFAULT 0,
  view_state SMALLINT DEFAULT 0,
  summary VARCHAR(255) DEFAULT '',
  sponsorship_total INT DEFAULT 0,
  sticky TINYINT DEFAULT 0,
  cc_id VARCHAR(255) DEFAULT '',
  deadline DATETIME NULL,
  alias VARCHAR(255) DEFAULT '',
  category_id INT DEFAULT 0,
  bug_new_id INT DEFAULT 0,
  fk_case_id INT DEFAULT 0,
  fk_cycle_id VARCHAR(255) DEFAULT '',
  PRIMARY KEY (id),
  KEY idx_bug_project (project_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `bug_text_table` (
  id INT NOT NULL AUTO_INCREMENT,
  description TEXT,
  steps_to_reproduce TEXT,
  additional_information TEXT,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `bug_file_table` (
  id INT NOT NULL AUTO_INCREMENT,
  bug_id INT DEFAULT 0,
  title VARCHAR(255) DEFAULT '',
  description VARCHAR(255) DEFAULT '',
  diskfile VARCHAR(255) DEFAULT '',
  filename VARCHAR(255) DEFAULT '',
  folder VARCHAR(255) DEFAULT '',
  filesize BIGINT DEFAULT 0,
  file_type VARCHAR(255) DEFAULT '',
  date_added VARCHAR(64) NULL,
  content LONGBLOB,
  PRIMARY KEY (id),
  KEY idx_bugfile_bug (bug_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `bug_history_remark` (
  id INT NOT NULL AUTO_INCREMENT,
  bug_id INT DEFAULT 0,
  project_id INT DEFAULT 0,
  username VARCHAR(64) DEFAULT '',
  date_modified DATETIME NULL,
  new_status VARCHAR(64) DEFAULT '',
  remark TEXT,
  PRIMARY KEY (id),
  KEY idx_bughist_bug (bug_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `project_category_table` (
  category_id INT NOT NULL AUTO_INCREMENT,
  project_id INT DEFAULT 0,
  category VARCHAR(128) DEFAULT '',
  parent_id INT DEFAULT 0,
  child_no INT DEFAULT 0,
  PRIMARY KEY (category_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `project_profile_table` (
  id INT NOT NULL AUTO_INCREMENT,
  project_id INT DEFAULT 0,
  platform VARCHAR(128) DEFAULT '',
  os VARCHAR(128) DEFAULT '',
  os_build VARCHAR(128) DEFAULT '',
  description TEXT,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `attributevalue` (
  pk_id INT NOT NULL AUTO_INCREMENT,
  ProjectId INT DEFAULT 0,
  Fk_Attribute_Id INT DEFAULT 0,
  Fk_module_Id INT DEFAULT 0,
  Ab_value TEXT,
  PRIMARY KEY (pk_id),
  KEY idx_attrval_module (Fk_module_Id, ProjectId)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `file_manage` (
  id INT NOT NULL AUTO_INCREMENT,
  ProjectId INT DEFAULT 0,
  Module_type INT DEFAULT 0,
  Module_Id INT DEFAULT 0,
  File_name VARCHAR(255) DEFAULT '',
  Save_path VARCHAR(255) DEFAULT '',
  File_type INT DEFAULT 0,
  size VARCHAR(32) DEFAULT '',
  createUser VARCHAR(64) DEFAULT '',
  createDate DATETIME NULL,
  Last_modified DATETIME NULL,
  FileSource VARCHAR(255) DEFAULT '',
  remark VARCHAR(255) DEFAULT '',
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `allrun_set` (
  project_id INT NULL,
  case_name VARCHAR(255) NULL,
  case_clazz VARCHAR(255) NULL,
  case_type INT NULL,
  case_role VARCHAR(255) NULL,
  case_data TEXT NULL,
  table_name VARCHAR(255) NULL,
  wl_action INT NULL,
  wl_case VARCHAR(255) NULL,
  version VARCHAR(255) NULL,
  description TEXT NULL,
  case_state INT NULL,
  set_name VARCHAR(255) NULL,
  runname VARCHAR(255) NULL,
  flag INT NULL,
  KEY idx_allrun_set_run (project_id, runname, set_name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `allrun_set_io` (
  project_id INT NULL,
  type INT NULL,
  name VARCHAR(255) NULL,
  assign TEXT NULL,
  value TEXT NULL,
  description TEXT NULL,
  state INT NULL,
  set_name VARCHAR(255) NULL,
  runname VARCHAR(255) NULL,
  sequence INT NULL,
  KEY idx_allrun_set_io_run (project_id, runname, set_name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `allrun_set_dep` (
  project_id INT NULL,
  case_name VARCHAR(255) NULL,
  depend VARCHAR(255) NULL,
  depend_state INT NULL,
  set_name VARCHAR(255) NULL,
  runname VARCHAR(255) NULL,
  KEY idx_allrun_set_dep_run (project_id, runname, set_name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `allrun_set_err` (
  project_id INT NULL,
  comname VARCHAR(255) NULL,
  exectime DATE NULL,
  errmsg TEXT NULL,
  set_name VARCHAR(255) NULL,
  runname VARCHAR(255) NULL,
  KEY idx_allrun_set_err_run (project_id, set_name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `allrun_set_log` (
  project_id INT NULL,
  comname VARCHAR(255) NULL,
  exectime DATE NULL,
  logmsg TEXT NULL,
  set_name VARCHAR(255) NULL,
  runname VARCHAR(255) NULL,
  KEY idx_allrun_set_log_run (project_id, set_name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `allrun_set_img` (
  project_id INT NULL,
  comname VARCHAR(255) NULL,
  exectime DATE NULL,
  name VARCHAR(255) NULL,
  image LONGBLOB NULL,
  set_name VARCHAR(255) NULL,
  runname VARCHAR(255) NULL,
  KEY idx_allrun_set_img_run (project_id, set_name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `allrun_roleuser` (
  project_id VARCHAR(50) NULL,
  rolename VARCHAR(255) NULL,
  username VARCHAR(255) NULL,
  argtype INT NULL,
  argname VARCHAR(255) NULL,
  argvalue TEXT NULL,
  state INT NULL DEFAULT 0,
  set_name VARCHAR(255) NULL,
  KEY idx_allrun_roleuser_run (project_id, set_name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `allrun_requirementlog` (
  project_id VARCHAR(50) NULL,
  level INT NULL,
  rqid INT NULL,
  totalcase INT NULL DEFAULT 0,
  readycase INT NULL DEFAULT 0,
  successcase INT NULL DEFAULT 0,
  failedcase INT NULL DEFAULT 0,
  checkfailedcase INT NULL DEFAULT 0,
  checktotal INT NULL DEFAULT 0,
  checkfailed INT NULL DEFAULT 0,
  totalcom INT NULL DEFAULT 0,
  readycom INT NULL DEFAULT 0,
  successcom INT NULL DEFAULT 0,
  failedcom INT NULL DEFAULT 0,
  set_name VARCHAR(255) NULL,
  KEY idx_allrun_reqlog_run (project_id, set_name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `allrun_req_scene` (
  project_id INT NULL,
  req_id INT NULL,
  reqname VARCHAR(255) NULL,
  case_table_name VARCHAR(255) NULL,
  case_rbt VARCHAR(255) NULL,
  scene_id INT NULL,
  sencename VARCHAR(255) NULL,
  case_is_invalidation INT NULL,
  setname VARCHAR(255) NULL,
  runname VARCHAR(255) NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `role` (
  name VARCHAR(255) NOT NULL,
  project_id VARCHAR(50) NOT NULL,
  loginname VARCHAR(255) NULL,
  logoutname VARCHAR(255) NULL,
  logintable VARCHAR(255) NULL,
  logouttable VARCHAR(255) NULL,
  PRIMARY KEY (project_id, name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `roleuser` (
  project_id VARCHAR(50) NULL,
  rolename VARCHAR(255) NULL,
  username VARCHAR(255) NULL,
  argtype INT NULL,
  argname VARCHAR(255) NULL,
  argvalue TEXT NULL,
  state INT NULL DEFAULT 0,
  KEY idx_roleuser_role (project_id, rolename)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `requirement_case` (
  projectid INT NULL,
  reqid INT NULL,
  casetablename VARCHAR(255) NULL,
  casename VARCHAR(255) NULL,
  KEY idx_requirement_case_req (projectid, reqid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `requirementlog` (
  project_id VARCHAR(50) NULL,
  level INT NULL,
  rqid INT NULL,
  totalcase INT NULL DEFAULT 0,
  readycase INT NULL DEFAULT 0,
  successcase INT NULL DEFAULT 0,
  failedcase INT NULL DEFAULT 0,
  checkfailedcase INT NULL DEFAULT 0,
  checktotal INT NULL DEFAULT 0,
  checkfailed INT NULL DEFAULT 0,
  totalcom INT NULL DEFAULT 0,
  readycom INT NULL DEFAULT 0,
  successcom INT NULL DEFAULT 0,
  failedcom INT NULL DEFAULT 0,
  set_name VARCHAR(255) NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `workflow` (
  workflowid INT NOT NULL PRIMARY KEY,
  name VARCHAR(255),
  templeteid INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `status` (
  statusid INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  id INT NOT NULL,
  name VARCHAR(255),
  workflowid INT NOT NULL,
  KEY idx_status_workflow (workflowid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `activity` (
  activityid INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  id INT NOT NULL,
  name VARCHAR(255),
  status INT,
  userref INT NULL,
  userreftype TINYINT DEFAULT 0,
  ispassed TINYINT DEFAULT 0,
  workflowid INT NOT NULL,
  KEY idx_activity_workflow (workflowid, id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `route` (
  routeid INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  id INT NOT NULL,
  name VARCHAR(255),
  workflowid INT NOT NULL,
  KEY idx_route_workflow (workflowid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `nextstatus` (
  activityid INT NOT NULL,
  nextstatusid INT NOT NULL,
  PRIMARY KEY (activityid, nextstatusid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `acttransitionto` (
  activityid INT NOT NULL,
  target TINYINT NOT NULL,
  targetid INT NOT NULL,
  PRIMARY KEY (activityid, target, targetid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `rttransitionto` (
  routeid INT NOT NULL,
  target TINYINT NOT NULL,
  targetid INT NOT NULL,
  PRIMARY KEY (routeid, target, targetid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `rtpriviousactivity` (
  routeid INT NOT NULL,
  activityid INT NOT NULL,
  PRIMARY KEY (routeid, activityid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `actpriviousactivity` (
  srcactivityid INT NOT NULL,
  taractivityid INT NOT NULL,
  PRIMARY KEY (srcactivityid, taractivityid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `com_dict_relation` (
  pk_id INT NOT NULL AUTO_INCREMENT,
  checkmode VARCHAR(255) NULL,
  dict_itemsid INT NULL,
  dict_itemsname VARCHAR(255) NULL,
  fk_data_id INT NULL,
  itemsinfo TEXT NULL,
  itemsvalue VARCHAR(255) NULL,
  project_id INT NULL,
  KEY idx_com_dict_relation_pk (pk_id),
  KEY idx_com_dict_relation_proj (project_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `component` (
  pk_id INT NOT NULL AUTO_INCREMENT,
  created_date DATETIME NULL,
  created_user VARCHAR(255) NULL,
  dataname VARCHAR(255) NULL,
  description TEXT NULL,
  extend_com_id INT NULL,
  groupname VARCHAR(255) NULL,
  level INT DEFAULT 0,
  modulename VARCHAR(255) NULL,
  parent_id INT DEFAULT 0,
  project_id INT NULL,
  rootname VARCHAR(255) NULL,
  runnerid VARCHAR(255) NULL,
  scriptname VARCHAR(255) NULL,
  type INT NULL,
  version VARCHAR(255) NULL,
  KEY idx_component_pk (pk_id),
  KEY idx_component_proj (project_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_data_dict` (
  pk_id INT NOT NULL AUTO_INCREMENT,
  data_dict_ascript VARCHAR(255) NULL,
  data_dict_desc TEXT NULL,
  data_dicti_name VARCHAR(255) NULL,
  level VARCHAR(255) NULL,
  parentid VARCHAR(255) NULL,
  project_id INT NULL,
  KEY idx_tc_data_dict_pk (pk_id),
  KEY idx_tc_data_dict_proj (project_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_data_items` (
  pk_id INT NOT NULL AUTO_INCREMENT,
  check_value TEXT NULL,
  combination_type VARCHAR(255) NULL,
  data_items_desc TEXT NULL,
  data_items_name VARCHAR(255) NULL,
  data_items_type INT NULL,
  fk_dict_id INT NULL,
  locked_state VARCHAR(255) NULL,
  project_id INT NULL,
  read_only_marking VARCHAR(255) NULL,
  KEY idx_tc_data_items_pk (pk_id),
  KEY idx_tc_data_items_proj (project_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_data_value` (
  pk_id INT NOT NULL AUTO_INCREMENT,
  fk_items_id INT NULL,
  items_value TEXT NULL,
  selectedvalue VARCHAR(255) NULL,
  value_desc TEXT NULL,
  value_type VARCHAR(255) NULL,
  PRIMARY KEY (pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_db_config` (
  pk_id INT NOT NULL AUTO_INCREMENT,
  conn_name VARCHAR(255) NULL,
  db_driver VARCHAR(255) NULL,
  db_url VARCHAR(255) NULL,
  user_name VARCHAR(255) NULL,
  user_psw VARCHAR(255) NULL,
  PRIMARY KEY (pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_dp_datas` (
  pk_id INT NOT NULL AUTO_INCREMENT,
  datas TEXT NULL,
  fk_dp_id INT NULL,
  headername VARCHAR(255) NULL,
  mark VARCHAR(255) NULL,
  projectid INT NULL,
  row_flag VARCHAR(255) NULL,
  state VARCHAR(255) NULL,
  KEY idx_tc_dp_datas_pk (pk_id),
  KEY idx_tc_dp_datas_proj (projectid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_req_review` (
  pk_id INT NOT NULL AUTO_INCREMENT,
  default1 VARCHAR(255) NULL,
  fk_rq_id INT NULL,
  project_id INT NULL,
  remark TEXT NULL,
  review_datetime DATETIME NULL,
  review_deadline VARCHAR(255) NULL,
  reviewer VARCHAR(255) NULL,
  status VARCHAR(255) NULL,
  KEY idx_tc_req_review_pk (pk_id),
  KEY idx_tc_req_review_proj (project_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_req_scene_history` (
  pk_id INT NOT NULL AUTO_INCREMENT,
  updateuser VARCHAR(255) NULL,
  updatetime VARCHAR(64) NULL,
  sc_name VARCHAR(255) NULL,
  master INT NULL,
  rbt DOUBLE NULL,
  complexity INT NULL,
  file_name VARCHAR(255) NULL,
  scene_desc TEXT NULL,
  fk_scene_id INT NULL,
  req INT NULL,
  project_id INT NULL,
  KEY idx_tc_req_scene_history_pk (pk_id),
  KEY idx_tc_req_scene_history_proj (project_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_req_testitem` (
  pk_id INT NOT NULL AUTO_INCREMENT,
  br VARCHAR(255) NULL,
  content TEXT NULL,
  fk_req_id INT NULL,
  project_id INT NULL,
  KEY idx_tc_req_testitem_pk (pk_id),
  KEY idx_tc_req_testitem_proj (project_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
ALTER TABLE component ADD COLUMN IF NOT EXISTS tier VARCHAR(255) NULL;
-- 功能 (Role.fabricate 按 priorityNo 排列，priority_field 每位对应一个功能)：程序所查的功能名，
-- 按 IRole 的顺序，belong_module 为 IRole.modules 的下标
INSERT IGNORE INTO application_table (appNo, appName, priorityNo, appLevel, appDesc, flag, belong_module) VALUES
  (1, 'tcplan', 1, 0, '测试计划', '', 0), (2, 'plancontrol', 2, 0, '测试计划编辑', '', 0),
  (3, 'tcrequirement', 3, 0, '测试需求', '', 1), (4, 'reqcontrol', 4, 0, '测试需求编辑', '', 1),
  (5, 'tccomponent', 5, 0, '组件', '', 2), (6, 'comcontrol', 6, 0, '组件编辑', '', 2),
  (7, 'tccase', 7, 0, '测试用例', '', 3), (8, 'casecontrol', 8, 0, '测试用例编辑', '', 3),
  (9, 'tcset', 9, 0, '测试集', '', 3), (10, 'setcontrol', 10, 0, '测试集编辑', '', 3),
  (11, 'tcrole', 11, 0, '角色用户', '', 3), (12, 'rolecontrol', 12, 0, '角色用户编辑', '', 3),
  (13, 'configcontrol', 13, 0, '系统配置编辑', '', 3), (14, 'data_pool', 14, 0, '数据池', '', 3),
  (15, 'data_dictionary', 15, 0, '数据字典', '', 3), (16, 'handtest', 16, 0, '手工执行', '', 4),
  (17, 'ispr', 17, 0, '手工执行提交缺陷', '', 4), (18, 'myview', 18, 0, '我关注的', '', 4),
  (19, 'statistics', 19, 0, '统计报表', '', 4), (20, 'bug_report_set', 20, 0, '缺陷统计', '', 5),
  (21, 'project', 21, 0, '项目管理', '', 7), (22, 'notice_manage', 22, 0, '公告管理', '', 7),
  (23, 'priority', 23, 0, '权限配置', '', 7), (24, 'plugin_tcd', 24, 0, '插件 TCD', '', 8),
  (25, 'plugin_autoplatform', 25, 0, '插件 自动化平台', '', 8);
-- 项目的角色与缺陷状态 (同 testcenter.sql 的公共列表)
INSERT INTO tx_pklistmemo (plname, tx_index, tx_value, tx_desc, display, project_id) SELECT * FROM (SELECT 'user_table_access_level' plname, 1 tx_index, 1 tx_value, 'access_level_1' tx_desc, '' display, -1 project_id UNION ALL SELECT 'user_table_access_level', 2, 2, 'access_level_2', '', -1
  UNION ALL SELECT 'user_table_access_level', 3, 3, 'access_level_3', '', -1 UNION ALL SELECT 'user_table_access_level', 4, 4, 'access_level_4', '', -1 UNION ALL SELECT 'user_table_access_level', 5, 5, '项目经理', '', -1
  UNION ALL SELECT 'user_table_access_level', 6, 6, 'access_level_6', '', -1 UNION ALL SELECT 'user_table_access_level', 7, 7, '管理员', '', -1 UNION ALL SELECT 'user_table_access_level', 8, 8, 'access_level_8', '', -1) t
  WHERE NOT EXISTS (SELECT 1 FROM tx_pklistmemo WHERE plname = 'user_table_access_level');
INSERT INTO tx_pklistmemo (plname, tx_index, tx_value, tx_desc, display, project_id) SELECT * FROM (SELECT 'bug_table_status' plname, 1 tx_index, 1 tx_value, '新建' tx_desc, '' display, -1 project_id UNION ALL SELECT 'bug_table_status', 2, 2, '确认', '', -1
  UNION ALL SELECT 'bug_table_status', 3, 3, '已分配', '', -1 UNION ALL SELECT 'bug_table_status', 4, 4, '修复', '', -1 UNION ALL SELECT 'bug_table_status', 5, 5, '已完成', '', -1
  UNION ALL SELECT 'bug_table_status', 6, 6, '拒绝', '', -1 UNION ALL SELECT 'bug_table_status', 7, 7, '重新打开', '', -1 UNION ALL SELECT 'bug_table_status', 8, 8, '关闭', '', -1) t
  WHERE NOT EXISTS (SELECT 1 FROM tx_pklistmemo WHERE plname = 'bug_table_status');
-- 缺陷的严重程度、优先级、重现性 (缺陷表单与统计读取)：严重程度 8 级依 BugReportAction 统计的次序
-- (newfeatures, insignificant, markingError, unreasonable, mistakes, grossError, systemBreakdown, systemDeadlock)，
-- 取值与项目状态一样按 10 递增
INSERT INTO tx_pklistmemo (plname, tx_index, tx_value, tx_desc, display, project_id) SELECT * FROM (SELECT 'bug_table_severity' plname, 10 tx_index, 10 tx_value, '新功能' tx_desc, '' display, -1 project_id
  UNION ALL SELECT 'bug_table_severity', 20, 20, '细微', '', -1 UNION ALL SELECT 'bug_table_severity', 30, 30, '文字错误', '', -1 UNION ALL SELECT 'bug_table_severity', 40, 40, '不合理', '', -1
  UNION ALL SELECT 'bug_table_severity', 50, 50, '一般错误', '', -1 UNION ALL SELECT 'bug_table_severity', 60, 60, '严重错误', '', -1 UNION ALL SELECT 'bug_table_severity', 70, 70, '系统崩溃', '', -1
  UNION ALL SELECT 'bug_table_severity', 80, 80, '系统死锁', '', -1) t
  WHERE NOT EXISTS (SELECT 1 FROM tx_pklistmemo WHERE plname = 'bug_table_severity');
INSERT INTO tx_pklistmemo (plname, tx_index, tx_value, tx_desc, display, project_id) SELECT * FROM (SELECT 'bug_table_priority' plname, 10 tx_index, 10 tx_value, '无' tx_desc, '' display, -1 project_id
  UNION ALL SELECT 'bug_table_priority', 20, 20, '低', '', -1 UNION ALL SELECT 'bug_table_priority', 30, 30, '中', '', -1 UNION ALL SELECT 'bug_table_priority', 40, 40, '高', '', -1
  UNION ALL SELECT 'bug_table_priority', 50, 50, '紧急', '', -1 UNION ALL SELECT 'bug_table_priority', 60, 60, '特急', '', -1) t
  WHERE NOT EXISTS (SELECT 1 FROM tx_pklistmemo WHERE plname = 'bug_table_priority');
INSERT INTO tx_pklistmemo (plname, tx_index, tx_value, tx_desc, display, project_id) SELECT * FROM (SELECT 'bug_table_reproducibility' plname, 10 tx_index, 10 tx_value, '总是' tx_desc, '' display, -1 project_id
  UNION ALL SELECT 'bug_table_reproducibility', 30, 30, '有时', '', -1 UNION ALL SELECT 'bug_table_reproducibility', 50, 50, '随机', '', -1
  UNION ALL SELECT 'bug_table_reproducibility', 70, 70, '未试过', '', -1 UNION ALL SELECT 'bug_table_reproducibility', 90, 90, '无法重现', '', -1
  UNION ALL SELECT 'bug_table_reproducibility', 100, 100, '不适用', '', -1) t
  WHERE NOT EXISTS (SELECT 1 FROM tx_pklistmemo WHERE plname = 'bug_table_reproducibility');
