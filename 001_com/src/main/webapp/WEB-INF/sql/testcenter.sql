-- Central schema `testcenter` of the application (MariaDB/MySQL; the server runs with
-- lower_case_table_names=1). Per-project tables: testcenter_project.sql.
CREATE DATABASE IF NOT EXISTS testcenter DEFAULT CHARACTER SET utf8;
USE testcenter;

CREATE TABLE IF NOT EXISTS `tc_tran_index` (
  table_name VARCHAR(64) NOT NULL,
  project_id INT NOT NULL,
  transigent_index INT NOT NULL DEFAULT 0,
  PRIMARY KEY (table_name, project_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_delete_history` (
  id INT NOT NULL AUTO_INCREMENT,
  module INT NOT NULL,
  name VARCHAR(500),
  created_user VARCHAR(100),
  created_date DATETIME,
  project_id INT NOT NULL,
  PRIMARY KEY (id),
  KEY idx_tc_delete_history_project (project_id, created_date)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `attendance` (
  id INT NOT NULL AUTO_INCREMENT,
  uid INT NOT NULL,
  signindate VARCHAR(20),
  signoutdate VARCHAR(20),
  logindata VARCHAR(20),
  PRIMARY KEY (id),
  KEY idx_attendance_day (logindata, uid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `porject_attribute` (
  id INT NOT NULL AUTO_INCREMENT,
  name VARCHAR(255),
  `type` INT DEFAULT 0,
  defaultValue VARCHAR(255),
  description VARCHAR(1000),
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `project_attribute_relation` (
  id INT NOT NULL AUTO_INCREMENT,
  projectId INT NOT NULL,
  attributeid INT NOT NULL,
  column_seq INT DEFAULT 1,
  orderId INT DEFAULT 0,
  PRIMARY KEY (id),
  KEY idx_par_project (projectId)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_project_group` (
  id INT NOT NULL AUTO_INCREMENT,
  name VARCHAR(255),
  createDate DATETIME NULL,
  creator VARCHAR(64),
  description VARCHAR(1000),
  defalut_time INT DEFAULT 0,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_project_group_relation` (
  id INT NOT NULL AUTO_INCREMENT,
  pt_group_id INT NOT NULL,
  project_id INT NOT NULL,
  PRIMARY KEY (id),
  KEY idx_pgr_group (pt_group_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_project_group_priority` (
  id INT NOT NULL AUTO_INCREMENT,
  pt_group_id INT DEFAULT 0,
  `type` INT DEFAULT 0,
  access_level INT DEFAULT 0,
  username VARCHAR(64),
  Module INT DEFAULT 1,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_project_group_filters_table` (
  id INT NOT NULL AUTO_INCREMENT,
  user_id INT DEFAULT 0,
  project_group_id INT DEFAULT 0,
  is_public TINYINT DEFAULT 0,
  name VARCHAR(255),
  filter_string TEXT,
  filterStringName TEXT,
  PRIMARY KEY (id)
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

CREATE TABLE IF NOT EXISTS `categoryinfo` (
  cateId INT NOT NULL AUTO_INCREMENT,
  cateName VARCHAR(255) NULL,
  cateCreated VARCHAR(255) NULL,
  cateCreateDate VARCHAR(50) NULL,
  description TEXT NULL,
  PRIMARY KEY (cateId)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `directoryinfo` (
  dirId INT NOT NULL AUTO_INCREMENT,
  dirName VARCHAR(255) NULL,
  dirCreated VARCHAR(255) NULL,
  dirCreateDate VARCHAR(50) NULL,
  description TEXT NULL,
  parentId INT NULL,
  tier VARCHAR(255) NULL,
  disk VARCHAR(255) NULL,
  service VARCHAR(255) NULL,
  PRIMARY KEY (dirId)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `documentinfo` (
  docId INT NOT NULL AUTO_INCREMENT,
  cateId INT NULL,
  cateName VARCHAR(255) NULL,
  dirId INT NULL,
  dirName VARCHAR(255) NULL,
  docName VARCHAR(255) NULL,
  docCreated VARCHAR(255) NULL,
  docCreateDate VARCHAR(50) NULL,
  docUpload VARCHAR(255) NULL,
  docDown INT NULL DEFAULT 0,
  docUploadDate VARCHAR(50) NULL,
  lastModified VARCHAR(50) NULL,
  docType VARCHAR(50) NULL,
  docSize VARCHAR(50) NULL,
  description TEXT NULL,
  fileDirPath VARCHAR(1000) NULL,
  PRIMARY KEY (docId)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `svnlock` (
  id INT NOT NULL AUTO_INCREMENT,
  module INT NULL,
  isLock INT NULL DEFAULT 0,
  projectId INT NULL,
  moduleId INT NULL,
  startTime VARCHAR(50) NULL,
  userName VARCHAR(255) NULL,
  PRIMARY KEY (id)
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

CREATE TABLE IF NOT EXISTS `arcore_user` (
  `id` VARCHAR(64) NOT NULL,
  `username` VARCHAR(64) NULL,
  `passwd` VARCHAR(64) NULL,
  `email` VARCHAR(128) NULL,
  `phone` VARCHAR(64) NULL,
  `mobile` VARCHAR(64) NULL,
  `jbtspri` INT DEFAULT 0,
  `tcpri` INT DEFAULT 0,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `project` (
  `id` VARCHAR(64) NOT NULL,
  `name` VARCHAR(255) NULL,
  `file_path` VARCHAR(255) NULL,
  `description` VARCHAR(255) NULL,
  `jbts_Project_Id` INT DEFAULT 0,
  `userid` VARCHAR(64) NULL,
  PRIMARY KEY (`id`)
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

CREATE TABLE IF NOT EXISTS `tm_report_template` (
  ID INT NOT NULL AUTO_INCREMENT,
  NAME VARCHAR(255),
  SRC VARCHAR(255),
  SCURITY_POLICY INT,
  ISACTIVE INT,
  PROJECT_ID INT,
  RECORD_CREATOR INT,
  RECORD_DATE DATETIME,
  PRIMARY KEY (ID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tm_report_layout` (
  ID INT NOT NULL AUTO_INCREMENT,
  REF_QUERYINFO_CODE VARCHAR(255),
  DESCRIPTION TEXT,
  REPORT_FORMAT VARCHAR(255),
  REF_INFO_TYPE INT,
  REPORT_ID INT,
  PRIMARY KEY (ID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tm_report_item` (
  ID INT NOT NULL AUTO_INCREMENT,
  DEFAULT_DISPLAY_NAME VARCHAR(255),
  INDENTIFIER_KEY VARCHAR(255),
  TITLE VARCHAR(255),
  DISPLAY_SEQUENCE INT,
  SEQUENCE INT,
  LAYOUT_ID INT,
  PRIMARY KEY (ID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tm_report_format_arguments` (
  ID INT NOT NULL AUTO_INCREMENT,
  ARGUMENT_X VARCHAR(255),
  ARGUMENT_Y VARCHAR(255),
  ARGUMENT_Z VARCHAR(255),
  ARGUMENT0 VARCHAR(255),
  ARGUMENT1 VARCHAR(255),
  ARGUMENT2 VARCHAR(255),
  ARGUMENT3 VARCHAR(255),
  ARGUMENT4 VARCHAR(255),
  LAYOUT_ID INT,
  PRIMARY KEY (ID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tm_report_queryinfo` (
  ID INT NOT NULL AUTO_INCREMENT,
  CODE VARCHAR(255),
  NAME VARCHAR(255),
  TYPE INT,
  SUB_TYPE INT,
  QRY_SQL TEXT,
  REFERENEC_CODE TEXT,
  ENABLE_COL_AGGREGATE INT,
  ENABLE_ROW_AGGREGATE INT,
  COL_AGGREGATE_TYPE INT,
  ROW_AGGREGATE_TYPE INT,
  PRIMARY KEY (ID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tm_report_queryinfo_item` (
  ID INT NOT NULL AUTO_INCREMENT,
  TITLE VARCHAR(255),
  DEFAULT_DISPLAY_NAME VARCHAR(255),
  INDENTIFIER_KEY VARCHAR(255),
  SEQUENCE INT,
  QUERYINFO_ID INT,
  PRIMARY KEY (ID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tm_report_queryinfo_paremeter` (
  ID INT NOT NULL AUTO_INCREMENT,
  CODE VARCHAR(255),
  DATA_SOURCE_TYPE VARCHAR(255),
  DATA_TYPE VARCHAR(255),
  SEQUENCE INT,
  DEFAULT_VALUE VARCHAR(255),
  REQUIRED VARCHAR(255),
  QUERYINFO_ID INT,
  PRIMARY KEY (ID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tm_report_datasource` (
  ID INT NOT NULL AUTO_INCREMENT,
  NAME VARCHAR(255),
  REPORT_ID INT,
  PRIMARY KEY (ID)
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

-- 功能按钮权限 (PriorityDAO.loadBution 按列序读: id, butid, butName, remark, moduleId)
CREATE TABLE IF NOT EXISTS `module_buttion_priority` (
  id INT NOT NULL AUTO_INCREMENT,
  butid VARCHAR(64) DEFAULT '',
  butName VARCHAR(128) DEFAULT '',
  remark VARCHAR(255) DEFAULT '',
  moduleId INT DEFAULT 0,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `role_fun_group` (
  id INT NOT NULL AUTO_INCREMENT,
  project_id INT,
  fk_priority_id INT,
  username VARCHAR(64),
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `login_history` (
  id INT NOT NULL AUTO_INCREMENT,
  username VARCHAR(64) DEFAULT '',
  login_time VARCHAR(32) NULL,
  logout_time VARCHAR(64) NULL,
  ip VARCHAR(64) DEFAULT '',
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `mail_server` (
  id INT NOT NULL,
  host VARCHAR(128) DEFAULT '',
  port VARCHAR(16) DEFAULT '',
  protocol VARCHAR(16) DEFAULT '',
  url VARCHAR(255) DEFAULT '',
  user VARCHAR(128) DEFAULT '',
  password VARCHAR(128) DEFAULT '',
  auth VARCHAR(16) DEFAULT '',
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `func_ctl` (
  func_code VARCHAR(64) NOT NULL,
  func_name VARCHAR(128) DEFAULT '',
  input_pagename VARCHAR(255) DEFAULT '',
  system_id VARCHAR(32) DEFAULT '',
  subsystem_id VARCHAR(32) DEFAULT '',
  is_local VARCHAR(8) DEFAULT '',
  bean_name VARCHAR(255) DEFAULT '',
  auth VARCHAR(64) DEFAULT '',
  PRIMARY KEY (func_code)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

-- 用户私有数据过滤条件 (ZZAjaxMain savePrivateFilter → UserAccount.saveDataFileter，列序即其 insert 顺序)
CREATE TABLE IF NOT EXISTS `user_data_condition` (
  project_Id INT NOT NULL DEFAULT 0,
  username VARCHAR(128) NOT NULL DEFAULT '',
  module_field VARCHAR(64) DEFAULT '',
  start VARCHAR(32) DEFAULT '',
  end VARCHAR(32) DEFAULT '',
  PRIMARY KEY (project_Id, username)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `filters_table` (
  id INT NOT NULL AUTO_INCREMENT,
  user_id INT DEFAULT 0,
  project_id INT DEFAULT 0,
  is_public TINYINT DEFAULT 0,
  name VARCHAR(128) DEFAULT '',
  filter_string TEXT,
  filterStringName TEXT,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `whine_schedules` (
  id INT NOT NULL AUTO_INCREMENT,
  filter_id INT DEFAULT 0,
  run_day VARCHAR(32) DEFAULT '',
  run_time VARCHAR(32) DEFAULT '',
  run_next DATETIME NULL,
  mailto VARCHAR(255) DEFAULT '',
  name VARCHAR(128) DEFAULT '',
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `custom_field_table` (
  id INT NOT NULL AUTO_INCREMENT,
  name VARCHAR(64) DEFAULT '',
  type SMALLINT DEFAULT 0,
  possible_values TEXT,
  default_value VARCHAR(255) DEFAULT '',
  valid_regexp VARCHAR(255) DEFAULT '',
  access_level_r SMALLINT DEFAULT 0,
  access_level_rw SMALLINT DEFAULT 0,
  length_min INT DEFAULT 0,
  length_max INT DEFAULT 0,
  advanced TINYINT DEFAULT 0,
  require_report TINYINT DEFAULT 0,
  require_update TINYINT DEFAULT 0,
  display_report TINYINT DEFAULT 1,
  display_update TINYINT DEFAULT 1,
  require_resolved TINYINT DEFAULT 0,
  display_resolved TINYINT DEFAULT 0,
  display_closed TINYINT DEFAULT 0,
  require_closed TINYINT DEFAULT 0,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `custom_field_project_table` (
  field_id INT NOT NULL,
  project_id INT NOT NULL,
  sequence SMALLINT DEFAULT 0,
  PRIMARY KEY (field_id, project_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `custom_field_string_table` (
  field_id INT NOT NULL,
  bug_id INT NOT NULL,
  value VARCHAR(255) DEFAULT '',
  PRIMARY KEY (field_id, bug_id)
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

CREATE TABLE IF NOT EXISTS `bug_monitor_table` (
  user_id INT NOT NULL,
  bug_id INT NOT NULL,
  PRIMARY KEY (user_id, bug_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `bugnote_table` (
  id INT NOT NULL AUTO_INCREMENT,
  bug_id INT DEFAULT 0,
  reporter_id INT DEFAULT 0,
  bugnote_text_id INT DEFAULT 0,
  view_state SMALLINT DEFAULT 0,
  date_submitted DATETIME NULL,
  last_modified DATETIME NULL,
  note_type INT NULL,
  note_attr VARCHAR(255) NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `bugnote_text_table` (
  id INT NOT NULL AUTO_INCREMENT,
  note TEXT,
  PRIMARY KEY (id)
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

CREATE TABLE IF NOT EXISTS `project_hierarchy_table` (
  child_id INT NOT NULL,
  parent_id INT NOT NULL,
  PRIMARY KEY (child_id, parent_id)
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

CREATE TABLE IF NOT EXISTS `plan_set` (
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
  flag INT NULL,
  KEY idx_plan_set_proj (project_id, set_name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `plan_set_dep` (
  project_id INT NULL,
  case_name VARCHAR(255) NULL,
  depend VARCHAR(255) NULL,
  depend_state INT NULL,
  set_name VARCHAR(255) NULL,
  KEY idx_plan_set_dep_proj (project_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `planlog` (
  pk_id VARCHAR(32) NOT NULL,
  project_id VARCHAR(50) NULL,
  planname VARCHAR(255) NULL,
  runid VARCHAR(255) NULL,
  KEY idx_planlog_plan (project_id, planname)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `testplan` (
  pk_id INT NOT NULL,
  project_id VARCHAR(50) NULL,
  name VARCHAR(255) NULL,
  description TEXT NULL,
  envdesc TEXT NULL,
  reqs TEXT NULL,
  testset VARCHAR(255) NULL,
  created_user VARCHAR(255) NULL,
  created_date DATETIME NULL,
  plan_rbt VARCHAR(255) NULL,
  PRIMARY KEY (pk_id, project_id),
  KEY idx_testplan_name (project_id, name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_plan_role` (
  project_id INT NULL,
  pk_id INT NOT NULL,
  fk_plan_id INT NULL,
  testset_name VARCHAR(255) NULL,
  role_name VARCHAR(255) NULL,
  set_table VARCHAR(255) NULL,
  case_table VARCHAR(255) NULL,
  com_name VARCHAR(255) NULL,
  set_name VARCHAR(255) NULL,
  set_case_name VARCHAR(255) NULL,
  set_case_clazz VARCHAR(255) NULL,
  case_name VARCHAR(255) NULL,
  PRIMARY KEY (pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_depends_refresh` (
  pk_id INT NOT NULL,
  project_id INT NULL,
  target_obj VARCHAR(255) NULL,
  depend_obj VARCHAR(255) NULL,
  obj_type INT NULL,
  update_mode INT NULL,
  depend_name VARCHAR(255) NULL,
  PRIMARY KEY (pk_id),
  KEY idx_tc_depends_refresh_target (project_id, target_obj)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `sysuser` (
  name VARCHAR(255) NULL,
  id VARCHAR(32) NOT NULL,
  type INT NULL,
  username VARCHAR(255) NULL,
  passwd VARCHAR(255) NULL,
  email VARCHAR(255) NULL,
  phone VARCHAR(100) NULL,
  mobile VARCHAR(100) NULL,
  privilege VARCHAR(255) NULL,
  PRIMARY KEY (id)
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

CREATE TABLE IF NOT EXISTS `sw_role` (
  roleid INT NOT NULL PRIMARY KEY,
  name VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `user` (
  userid INT NOT NULL PRIMARY KEY,
  name VARCHAR(255),
  roleid INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `group` (
  groupid INT NOT NULL PRIMARY KEY,
  name VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `usergroupref` (
  userid INT NOT NULL,
  groupid INT NOT NULL,
  PRIMARY KEY (userid, groupid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `persistensed` (
  psersistenseid INT NOT NULL PRIMARY KEY,
  ifpsersistensed TINYINT NOT NULL DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `attachment` (
  activityid INT NOT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `history` (
  activityid INT NOT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `appdata` (
  workflowid INT NOT NULL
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

CREATE TABLE IF NOT EXISTS `allcase` (
  pk_id INT NOT NULL AUTO_INCREMENT,
  auditing_state VARCHAR(255) NULL,
  case_rbt VARCHAR(255) NULL,
  created_date DATETIME NULL,
  created_user VARCHAR(255) NULL,
  description TEXT NULL,
  fk_scene_id INT NULL,
  group_name VARCHAR(255) NULL,
  is_invalidation INT NULL,
  level INT NULL,
  name VARCHAR(255) NULL,
  parent_id INT NULL,
  precondition TEXT NULL,
  project_id INT NULL,
  rqid INT NULL,
  table_name VARCHAR(255) NULL,
  tier VARCHAR(255) NULL,
  version VARCHAR(255) NULL,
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
  KEY idx_allcase_pk (pk_id),
  KEY idx_allcase_proj (project_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `allcase_set` (
  project_id INT NULL,
  case_name VARCHAR(255) NULL,
  case_clazz VARCHAR(255) NULL,
  case_type VARCHAR(255) NULL,
  case_role VARCHAR(255) NULL,
  case_data TEXT NULL,
  table_name VARCHAR(255) NULL,
  wl_action INT NULL,
  wl_case VARCHAR(255) NULL,
  version VARCHAR(255) NULL,
  description TEXT NULL,
  case_state INT NULL,
  set_name VARCHAR(255) NULL,
  flag VARCHAR(255) NULL,
  fk_com_id INT NULL,
  KEY idx_allcase_set_proj (project_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `allcase_set_dep` (
  project_id INT NULL,
  case_name VARCHAR(255) NULL,
  depend VARCHAR(255) NULL,
  depend_state INT NULL,
  set_name VARCHAR(255) NULL,
  KEY idx_allcase_set_dep_proj (project_id)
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
  KEY idx_allcase_set_io_proj (project_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `allset` (
  group_name VARCHAR(255) NULL,
  name VARCHAR(255) NULL,
  project_id INT NULL,
  table_name VARCHAR(255) NULL,
  data_name VARCHAR(255) NULL,
  version VARCHAR(255) NULL,
  description TEXT NULL,
  KEY idx_allset_proj (project_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `allset_set` (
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
  flag INT NULL,
  KEY idx_allset_set_proj (project_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `allset_set_dep` (
  project_id INT NULL,
  case_name VARCHAR(255) NULL,
  depend VARCHAR(255) NULL,
  depend_state INT NULL,
  set_name VARCHAR(255) NULL,
  KEY idx_allset_set_dep_proj (project_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `allset_set_io` (
  project_id INT NULL,
  type INT NULL,
  name VARCHAR(255) NULL,
  assign TEXT NULL,
  value TEXT NULL,
  description TEXT NULL,
  state INT NULL,
  set_name VARCHAR(255) NULL,
  KEY idx_allset_set_io_proj (project_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `allupload_file` (
  pk_id INT NOT NULL AUTO_INCREMENT,
  file1 VARCHAR(255) NULL,
  file2 VARCHAR(255) NULL,
  file3 VARCHAR(255) NULL,
  file_type INT NULL,
  filepath VARCHAR(255) NULL,
  filepath2 VARCHAR(255) NULL,
  filepath3 VARCHAR(255) NULL,
  fk_id INT NULL,
  project_id INT NULL,
  KEY idx_allupload_file_pk (pk_id),
  KEY idx_allupload_file_proj (project_id)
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
  level INT NULL,
  modulename VARCHAR(255) NULL,
  parent_id INT NULL,
  project_id INT NULL,
  rootname VARCHAR(255) NULL,
  runnerid VARCHAR(255) NULL,
  scriptname VARCHAR(255) NULL,
  type INT NULL,
  version VARCHAR(255) NULL,
  KEY idx_component_pk (pk_id),
  KEY idx_component_proj (project_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `manualcase` (
  audited_date DATETIME NULL,
  auditor VARCHAR(255) NULL,
  contant TEXT NULL,
  created_date DATETIME NULL,
  designer VARCHAR(255) NULL,
  expected_result TEXT NULL,
  precondition TEXT NULL,
  project_id INT NULL,
  seq INT NULL,
  table_name VARCHAR(255) NULL,
  KEY idx_manualcase_proj (project_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `plan_set_io` (
  project_id INT NULL,
  type INT NULL,
  name VARCHAR(255) NULL,
  assign TEXT NULL,
  value TEXT NULL,
  description TEXT NULL,
  state INT NULL,
  set_name VARCHAR(255) NULL,
  KEY idx_plan_set_io_proj (project_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `requirement` (
  rqid INT NOT NULL AUTO_INCREMENT,
  author VARCHAR(255) NULL,
  br VARCHAR(255) NULL,
  covered INT NULL,
  created_date VARCHAR(64) NULL,
  created_user VARCHAR(255) NULL,
  description TEXT NULL,
  filename VARCHAR(255) NULL,
  level INT NULL,
  name VARCHAR(255) NULL,
  parent_id INT NULL,
  priority INT NULL,
  project_id INT NULL,
  req_rbt VARCHAR(255) NULL,
  review INT NULL,
  test_item TEXT NULL,
  theme VARCHAR(255) NULL,
  tier VARCHAR(255) NULL,
  type INT NULL,
  KEY idx_requirement_pk (rqid),
  KEY idx_requirement_proj (project_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_allcase_review` (
  pk_id INT NOT NULL AUTO_INCREMENT,
  default1 VARCHAR(255) NULL,
  fk_case_id INT NULL,
  project_id INT NULL,
  remark TEXT NULL,
  review_datetime DATETIME NULL,
  review_deadline DATETIME NULL,
  reviewer VARCHAR(255) NULL,
  status VARCHAR(255) NULL,
  KEY idx_tc_allcase_review_pk (pk_id),
  KEY idx_tc_allcase_review_proj (project_id)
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
  KEY idx_tc_constraints_rule_pk (pk_id),
  KEY idx_tc_constraints_rule_proj (project_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_dataport` (
  pk_id INT NOT NULL AUTO_INCREMENT,
  name VARCHAR(255) NULL,
  project_id INT NULL,
  remark TEXT NULL,
  KEY idx_tc_dataport_pk (pk_id),
  KEY idx_tc_dataport_proj (project_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_dp_req_relation` (
  pk_id INT NOT NULL AUTO_INCREMENT,
  bind_desc TEXT NULL,
  binding_date DATETIME NULL,
  check_mode VARCHAR(255) NULL,
  cols_name VARCHAR(255) NULL,
  default1 VARCHAR(255) NULL,
  default2 VARCHAR(255) NULL,
  default3 VARCHAR(255) NULL,
  default4 VARCHAR(255) NULL,
  default5 VARCHAR(255) NULL,
  fk_dp_id INT NULL,
  fk_id INT NULL,
  para_name VARCHAR(255) NULL,
  project_id INT NULL,
  req_id INT NULL,
  req_name VARCHAR(255) NULL,
  scene_name VARCHAR(255) NULL,
  type INT NULL,
  user_name VARCHAR(255) NULL,
  KEY idx_tc_dp_req_relation_pk (pk_id),
  KEY idx_tc_dp_req_relation_proj (project_id)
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

CREATE TABLE IF NOT EXISTS `tc_hardware_info` (
  pk_id INT NOT NULL AUTO_INCREMENT,
  clock_speed INT NULL,
  cpu_count INT NULL,
  cpu_installed_core INT NULL,
  cpu_installed_silicon INT NULL,
  cpu_manufacturer VARCHAR(255) NULL,
  cpu_processor_type VARCHAR(255) NULL,
  cpu_system_frame VARCHAR(255) NULL,
  cpu_system_frame_width VARCHAR(255) NULL,
  disk_all_space INT NULL,
  disk_avaliable_space INT NULL,
  fk_mach_id INT NULL,
  ip VARCHAR(255) NULL,
  mac_address VARCHAR(255) NULL,
  manufacturer VARCHAR(255) NULL,
  memory INT NULL,
  model VARCHAR(255) NULL,
  model_num VARCHAR(255) NULL,
  remark TEXT NULL,
  sequence VARCHAR(255) NULL,
  system_symbol VARCHAR(255) NULL,
  system_truss VARCHAR(255) NULL,
  PRIMARY KEY (pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_ip_interface` (
  pk_id INT NOT NULL AUTO_INCREMENT,
  fk_hard_id INT NULL,
  ipv4_address VARCHAR(255) NULL,
  ipv6_address VARCHAR(255) NULL,
  ipv6_type VARCHAR(255) NULL,
  l2_interface_name VARCHAR(255) NULL,
  net_address VARCHAR(255) NULL,
  subnet_addresses VARCHAR(255) NULL,
  PRIMARY KEY (pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_l2_interface` (
  pk_id INT NOT NULL AUTO_INCREMENT,
  fk_hard_id INT NULL,
  hardware_address VARCHAR(255) NULL,
  mtu VARCHAR(255) NULL,
  return_tach VARCHAR(255) NULL,
  speed VARCHAR(255) NULL,
  PRIMARY KEY (pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_machine_baseinfo` (
  pk_id INT NOT NULL AUTO_INCREMENT,
  mach_name VARCHAR(255) NULL,
  manage_state VARCHAR(255) NULL,
  math_desc TEXT NULL,
  operate_state VARCHAR(255) NULL,
  owner VARCHAR(255) NULL,
  position VARCHAR(255) NULL,
  resource_group VARCHAR(255) NULL,
  type VARCHAR(255) NULL,
  vm_condition VARCHAR(255) NULL,
  vm_disk_space INT NULL,
  vm_marking VARCHAR(255) NULL,
  vm_memory_space INT NULL,
  PRIMARY KEY (pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_notice_file` (
  id INT NOT NULL AUTO_INCREMENT,
  filename VARCHAR(255) NULL,
  folder VARCHAR(255) NULL,
  project_id INT NULL,
  tc_notice_id INT NULL,
  KEY idx_tc_notice_file_pk (id),
  KEY idx_tc_notice_file_proj (project_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_notices` (
  pk_id INT NOT NULL AUTO_INCREMENT,
  content TEXT NULL,
  created_date DATETIME NULL,
  created_user VARCHAR(255) NULL,
  modifed_user VARCHAR(255) NULL,
  modified_date DATETIME NULL,
  project_id INT NULL,
  significance INT NULL,
  status INT NULL,
  title VARCHAR(255) NULL,
  KEY idx_tc_notices_pk (pk_id),
  KEY idx_tc_notices_proj (project_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_order_desc` (
  pk_id INT NOT NULL AUTO_INCREMENT,
  adapter VARCHAR(255) NULL,
  browser VARCHAR(255) NULL,
  cpu VARCHAR(255) NULL,
  dataname VARCHAR(255) NULL,
  desc_name VARCHAR(255) NULL,
  fk_req_id INT NULL,
  managerproxy VARCHAR(255) NULL,
  osname VARCHAR(255) NULL,
  rg_id INT NULL,
  server VARCHAR(255) NULL,
  PRIMARY KEY (pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_order_resource` (
  pk_id INT NOT NULL AUTO_INCREMENT,
  order_appoint_status VARCHAR(255) NULL,
  order_comment TEXT NULL,
  order_creator VARCHAR(255) NULL,
  order_desc TEXT NULL,
  order_end_date VARCHAR(64) NULL,
  order_priority VARCHAR(255) NULL,
  order_response_time VARCHAR(64) NULL,
  order_start_date VARCHAR(64) NULL,
  order_state VARCHAR(255) NULL,
  order_title VARCHAR(255) NULL,
  PRIMARY KEY (pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_os_info` (
  pk_id INT NOT NULL AUTO_INCREMENT,
  fk_mach_id INT NULL,
  os_buildinglevel VARCHAR(255) NULL,
  os_dispath VARCHAR(255) NULL,
  os_domainname VARCHAR(255) NULL,
  os_hostname VARCHAR(255) NULL,
  os_kernel VARCHAR(255) NULL,
  os_kernelbits VARCHAR(255) NULL,
  os_kernelversion VARCHAR(255) NULL,
  os_languqge VARCHAR(255) NULL,
  os_level VARCHAR(255) NULL,
  os_mainversion VARCHAR(255) NULL,
  os_manufacturer VARCHAR(255) NULL,
  os_ostype VARCHAR(255) NULL,
  os_release VARCHAR(255) NULL,
  os_reviser VARCHAR(255) NULL,
  os_timezone VARCHAR(64) NULL,
  os_types VARCHAR(255) NULL,
  os_versionstring VARCHAR(255) NULL,
  PRIMARY KEY (pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_patch_info` (
  pk_id INT NOT NULL AUTO_INCREMENT,
  fk_os_id INT NULL,
  patch_buildinglevel VARCHAR(255) NULL,
  patch_level VARCHAR(255) NULL,
  patch_mainversion VARCHAR(255) NULL,
  patch_marking VARCHAR(255) NULL,
  patch_release VARCHAR(255) NULL,
  patch_reviser VARCHAR(255) NULL,
  patch_versionstring VARCHAR(255) NULL,
  path_installdate VARCHAR(64) NULL,
  PRIMARY KEY (pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_remote_conn` (
  pk_id INT NOT NULL AUTO_INCREMENT,
  fk_tm_id INT NULL,
  rc_conn_mode VARCHAR(255) NULL,
  url VARCHAR(255) NULL,
  PRIMARY KEY (pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_req_scene` (
  pk_id INT NOT NULL AUTO_INCREMENT,
  auditing_state VARCHAR(255) NULL,
  created_date DATETIME NULL,
  created_user VARCHAR(255) NULL,
  file_name VARCHAR(255) NULL,
  fk_req_id INT NULL,
  flag INT NULL,
  master VARCHAR(255) NULL,
  precondition TEXT NULL,
  project_id INT NULL,
  scene_complexity VARCHAR(255) NULL,
  scene_desc TEXT NULL,
  scene_name VARCHAR(255) NULL,
  scene_rbt VARCHAR(255) NULL,
  sceneimg LONGBLOB NULL,
  source_type VARCHAR(255) NULL,
  target_source VARCHAR(255) NULL,
  KEY idx_tc_req_scene_pk (pk_id),
  KEY idx_tc_req_scene_proj (project_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_resource_group` (
  rg_id INT NOT NULL AUTO_INCREMENT,
  rg_deadline VARCHAR(255) NULL,
  rg_desc TEXT NULL,
  rg_expired VARCHAR(255) NULL,
  rg_name VARCHAR(255) NULL,
  rg_startdate VARCHAR(64) NULL,
  rg_teamarea INT NULL,
  PRIMARY KEY (rg_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_resourcedesc` (
  pk_id INT NOT NULL AUTO_INCREMENT,
  adapter VARCHAR(255) NULL,
  browser VARCHAR(255) NULL,
  cpu VARCHAR(255) NULL,
  dataname VARCHAR(255) NULL,
  desc_name VARCHAR(255) NULL,
  fk_en_id INT NULL,
  managerproxy VARCHAR(255) NULL,
  osname VARCHAR(255) NULL,
  rg_id INT NULL,
  server VARCHAR(255) NULL,
  PRIMARY KEY (pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_rg_detail` (
  pk_id INT NULL,
  mach_name VARCHAR(255) NULL,
  mach_os_name VARCHAR(255) NULL,
  manu_type VARCHAR(255) NULL,
  owner VARCHAR(255) NULL,
  rg_id INT NULL,
  rg_operatestate VARCHAR(255) NULL,
  test_machine_id INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_scene_case` (
  case_id INT NULL,
  project_id INT NULL,
  scene_id INT NULL,
  KEY idx_tc_scene_case_proj (project_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_scene_review` (
  pk_id INT NOT NULL AUTO_INCREMENT,
  create_user VARCHAR(255) NULL,
  fk_scene_id INT NULL,
  project_id INT NULL,
  remark TEXT NULL,
  review_datetime DATETIME NULL,
  review_deadline DATETIME NULL,
  reviewer INT NULL,
  status VARCHAR(255) NULL,
  KEY idx_tc_scene_review_pk (pk_id),
  KEY idx_tc_scene_review_proj (project_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_scene_run` (
  pk_id INT NOT NULL AUTO_INCREMENT,
  end_date VARCHAR(64) NULL,
  project_id INT NULL,
  reqid INT NULL,
  reqname VARCHAR(255) NULL,
  runname VARCHAR(255) NULL,
  scenename VARCHAR(255) NULL,
  start_date VARCHAR(64) NULL,
  state VARCHAR(255) NULL,
  username VARCHAR(255) NULL,
  KEY idx_tc_scene_run_pk (pk_id),
  KEY idx_tc_scene_run_proj (project_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_scene_run_data` (
  pk_id INT NOT NULL AUTO_INCREMENT,
  casename VARCHAR(255) NULL,
  d_index INT NULL,
  d_value TEXT NULL,
  errorinfo TEXT NULL,
  fk_scene_run_id INT NULL,
  project_id INT NULL,
  state VARCHAR(255) NULL,
  KEY idx_tc_scene_run_data_pk (pk_id),
  KEY idx_tc_scene_run_data_proj (project_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_scene_run_field` (
  pk_id INT NOT NULL AUTO_INCREMENT,
  comname VARCHAR(255) NULL,
  description TEXT NULL,
  f_field VARCHAR(255) NULL,
  f_index INT NULL,
  fk_scene_run_id INT NULL,
  project_id INT NULL,
  KEY idx_tc_scene_run_field_pk (pk_id),
  KEY idx_tc_scene_run_field_proj (project_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_scene_set` (
  pk_id INT NOT NULL AUTO_INCREMENT,
  case_name VARCHAR(255) NULL,
  case_role VARCHAR(255) NULL,
  description TEXT NULL,
  fk_com_id INT NULL,
  fk_scene_id INT NULL,
  project_id INT NULL,
  wl_action VARCHAR(255) NULL,
  case_type INT NULL,
  created_user VARCHAR(255) NULL,
  created_date DATETIME NULL,
  KEY idx_tc_scene_set_pk (pk_id),
  KEY idx_tc_scene_set_proj (project_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_scene_set_dep` (
  project_id INT NULL,
  fk_scene_id INT NULL,
  case_name VARCHAR(255) NULL,
  depend VARCHAR(255) NULL,
  KEY idx_tc_scene_set_dep_proj (project_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_scene_set_io` (
  project_id INT NULL,
  fk_scene_id INT NULL,
  type INT NULL,
  name VARCHAR(255) NULL,
  assign TEXT NULL,
  value TEXT NULL,
  description TEXT NULL,
  KEY idx_tc_scene_set_io_proj (project_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_software_info` (
  pk_id INT NOT NULL AUTO_INCREMENT,
  fk_machine_id INT NULL,
  si_desc TEXT NULL,
  si_exefile VARCHAR(255) NULL,
  si_installdirectory VARCHAR(255) NULL,
  si_installedate VARCHAR(64) NULL,
  si_manufacturer VARCHAR(255) NULL,
  si_name VARCHAR(255) NULL,
  si_patch_buildinglevel VARCHAR(255) NULL,
  si_patch_level VARCHAR(255) NULL,
  si_patch_mainversion VARCHAR(255) NULL,
  si_patch_release VARCHAR(255) NULL,
  si_patch_revisor VARCHAR(255) NULL,
  si_patch_versionstr VARCHAR(255) NULL,
  si_product_marking VARCHAR(255) NULL,
  si_product_name VARCHAR(255) NULL,
  si_softwaretype VARCHAR(255) NULL,
  PRIMARY KEY (pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_software_sp` (
  pk_id INT NOT NULL AUTO_INCREMENT,
  fk_soft_id INT NULL,
  sp_patch_date VARCHAR(64) NULL,
  sp_patch_marking VARCHAR(255) NULL,
  sp_soft_buildinglevel VARCHAR(255) NULL,
  sp_soft_level VARCHAR(255) NULL,
  sp_soft_mainversion VARCHAR(255) NULL,
  sp_soft_release VARCHAR(255) NULL,
  sp_soft_revisor VARCHAR(255) NULL,
  sp_soft_versionstr VARCHAR(255) NULL,
  PRIMARY KEY (pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_test_info` (
  pk_id INT NOT NULL AUTO_INCREMENT,
  en_desc TEXT NULL,
  en_name VARCHAR(255) NULL,
  en_summary TEXT NULL,
  PRIMARY KEY (pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `arcsysindex` (
  project_id INT NOT NULL,
  name VARCHAR(100) NOT NULL,
  idx INT NOT NULL DEFAULT 0,
  PRIMARY KEY (project_id, name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `attribute` (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  ab_name VARCHAR(255) NULL,
  module_type INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `attributeproject` (
  projectid INT NULL,
  fk_attribute_id INT NULL,
  column_seq INT NULL,
  ap_order_id INT NULL,
  ap_moduletype INT NULL,
  KEY idx_attributeproject_proj (projectid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `requirement_attribute_value` (
  rqid INT NULL,
  projectid INT NULL,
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
  KEY idx_requirement_attribute_value (projectid, rqid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
INSERT INTO tx_pklistmemo (plname, tx_index, tx_value, tx_desc, display) SELECT 'attendance_enabled', 0, 0, '考勤开关', 'attendance' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM tx_pklistmemo WHERE plname = 'attendance_enabled');
-- 公共选择列表 (project_id -1，新项目由 ProjectDAO.updateDictData 复制)，tx_index 与 tx_value 同值 (同 RoleManageDAO.addRole/addState 所写)：
-- 角色 = 工作流模板 role-set 的 1-8 (5 默认项目经理: BugDAO.getDefaultPMID，7 管理员: adminLogin/isAdminRole)；
-- 项目状态 (默认 10)；缺陷状态 1-8 依 BugReportAction 统计的次序 (open, confirm, assigned, modifying, modified, refuse, reopen, closed)，
-- 名称取工作流模板 status-define-set 与 TCVPDictionary (5 已完成)
INSERT INTO tx_pklistmemo (plname, tx_index, tx_value, tx_desc, display, project_id) SELECT * FROM (SELECT 'user_table_access_level' plname, 1 tx_index, 1 tx_value, 'access_level_1' tx_desc, '' display, -1 project_id UNION ALL SELECT 'user_table_access_level', 2, 2, 'access_level_2', '', -1
  UNION ALL SELECT 'user_table_access_level', 3, 3, 'access_level_3', '', -1 UNION ALL SELECT 'user_table_access_level', 4, 4, 'access_level_4', '', -1 UNION ALL SELECT 'user_table_access_level', 5, 5, '项目经理', '', -1
  UNION ALL SELECT 'user_table_access_level', 6, 6, 'access_level_6', '', -1 UNION ALL SELECT 'user_table_access_level', 7, 7, '管理员', '', -1 UNION ALL SELECT 'user_table_access_level', 8, 8, 'access_level_8', '', -1) t
  WHERE NOT EXISTS (SELECT 1 FROM tx_pklistmemo WHERE plname = 'user_table_access_level');
INSERT INTO tx_pklistmemo (plname, tx_index, tx_value, tx_desc, display, project_id) SELECT * FROM (SELECT 'project_table_status' plname, 10 tx_index, 10 tx_value, '开发' tx_desc, '' display, -1 project_id UNION ALL SELECT 'project_table_status', 30, 30, '发布', '', -1
  UNION ALL SELECT 'project_table_status', 50, 50, '稳定', '', -1 UNION ALL SELECT 'project_table_status', 70, 70, '停止', '', -1) t
  WHERE NOT EXISTS (SELECT 1 FROM tx_pklistmemo WHERE plname = 'project_table_status');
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
-- 在项目中没有功能组的用户所得的默认角色 pk_id 0 (Priority.getRoleByUsername → getPriorityTableById 读 testcenter.priority_table)：
-- 每个 application_table 功能一位，均为 0；自增列写入 0 需 NO_AUTO_VALUE_ON_ZERO
SET @old_sql_mode = @@SESSION.sql_mode;
SET SESSION sql_mode = 'NO_AUTO_VALUE_ON_ZERO';
INSERT IGNORE INTO priority_table (pk_id, project_id, priority_field, fun_group_name, remark, access_level, is_default) VALUES (0, -1, '0000000000000000000000000', '默认', '', 0, 0);
SET SESSION sql_mode = @old_sql_mode;
INSERT IGNORE INTO func_ctl (func_code, func_name, input_pagename, system_id, subsystem_id, is_local, bean_name, auth) VALUES ('002010', '我的工作', 'main', '00', '02', '', 'Bugmange', '');
INSERT IGNORE INTO func_ctl (func_code, func_name, input_pagename, system_id, subsystem_id, is_local, bean_name, auth) VALUES ('004010', '报告缺陷', 'bug_report', '00', '04', '', 'BugReport', '');
INSERT IGNORE INTO func_ctl (func_code, func_name, input_pagename, system_id, subsystem_id, is_local, bean_name, auth) VALUES ('002001', '角色权限', 'priority', '00', '02', '', 'PriorityBean', '');
INSERT IGNORE INTO func_ctl (func_code, func_name, input_pagename, system_id, subsystem_id, is_local, bean_name, auth) VALUES ('002011', '查看缺陷', 'bug_view', '00', '02', '', 'BugView', '');
INSERT IGNORE INTO func_ctl (func_code, func_name, input_pagename, system_id, subsystem_id, is_local, bean_name, auth) VALUES ('002012', '修改缺陷', 'bug_update', '00', '02', '', 'BugUpdate', '');
INSERT IGNORE INTO func_ctl (func_code, func_name, input_pagename, system_id, subsystem_id, is_local, bean_name, auth) VALUES ('003010', '过滤器', 'filter', '00', '03', '', 'Filter', '');
INSERT IGNORE INTO func_ctl (func_code, func_name, input_pagename, system_id, subsystem_id, is_local, bean_name, auth) VALUES ('008020', '帐户管理', 'account', '00', '08', '', 'UserAccount', '');
INSERT IGNORE INTO func_ctl (func_code, func_name, input_pagename, system_id, subsystem_id, is_local, bean_name, auth) VALUES ('008021', '新增帐户', 'account', '00', '08', '', 'UserAccount', '');
INSERT IGNORE INTO func_ctl (func_code, func_name, input_pagename, system_id, subsystem_id, is_local, bean_name, auth) VALUES ('008022', '修改帐户', 'account', '00', '08', '', 'UserAccount', '');
INSERT IGNORE INTO func_ctl (func_code, func_name, input_pagename, system_id, subsystem_id, is_local, bean_name, auth) VALUES ('008030', '项目管理', 'project', '00', '08', '', 'Project', '');
INSERT IGNORE INTO func_ctl (func_code, func_name, input_pagename, system_id, subsystem_id, is_local, bean_name, auth) VALUES ('008031', '修改项目', 'project', '00', '08', '', 'Project', '');
INSERT IGNORE INTO func_ctl (func_code, func_name, input_pagename, system_id, subsystem_id, is_local, bean_name, auth) VALUES ('008032', '新增项目', 'project', '00', '08', '', 'Project', '');
INSERT IGNORE INTO func_ctl (func_code, func_name, input_pagename, system_id, subsystem_id, is_local, bean_name, auth) VALUES ('008033', '项目分类与特性', 'project', '00', '08', '', 'Project', '');
INSERT IGNORE INTO func_ctl (func_code, func_name, input_pagename, system_id, subsystem_id, is_local, bean_name, auth) VALUES ('008034', '项目用户', 'project', '00', '08', '', 'Project', '');
INSERT IGNORE INTO func_ctl (func_code, func_name, input_pagename, system_id, subsystem_id, is_local, bean_name, auth) VALUES ('008035', '项目自定义字段', 'project', '00', '08', '', 'Project', '');
INSERT IGNORE INTO func_ctl (func_code, func_name, input_pagename, system_id, subsystem_id, is_local, bean_name, auth) VALUES ('008036', '项目角色', 'project', '00', '08', '', 'Project', '');
INSERT IGNORE INTO func_ctl (func_code, func_name, input_pagename, system_id, subsystem_id, is_local, bean_name, auth) VALUES ('008050', '自定义字段', 'customfield', '00', '08', '', 'Customfield', '');
INSERT IGNORE INTO func_ctl (func_code, func_name, input_pagename, system_id, subsystem_id, is_local, bean_name, auth) VALUES ('008051', '新增自定义字段', 'customfield', '00', '08', '', 'Customfield', '');
INSERT IGNORE INTO func_ctl (func_code, func_name, input_pagename, system_id, subsystem_id, is_local, bean_name, auth) VALUES ('008052', '修改自定义字段', 'customfield', '00', '08', '', 'Customfield', '');
INSERT IGNORE INTO func_ctl (func_code, func_name, input_pagename, system_id, subsystem_id, is_local, bean_name, auth) VALUES ('009010', '我的帐户', 'account', '00', '09', '', 'UserAccount', '');
INSERT IGNORE INTO func_ctl (func_code, func_name, input_pagename, system_id, subsystem_id, is_local, bean_name, auth) VALUES ('009011', '新增订阅', 'whine', '00', '09', '', 'Whine', '');
INSERT IGNORE INTO func_ctl (func_code, func_name, input_pagename, system_id, subsystem_id, is_local, bean_name, auth) VALUES ('009012', '修改订阅', 'whine', '00', '09', '', 'Whine', '');
INSERT IGNORE INTO func_ctl (func_code, func_name, input_pagename, system_id, subsystem_id, is_local, bean_name, auth) VALUES ('002013', '添加附件', 'addfile', '00', '02', '', 'AddFile', '');
INSERT IGNORE INTO func_ctl (func_code, func_name, input_pagename, system_id, subsystem_id, is_local, bean_name, auth) VALUES ('008037', '平台配置', 'profile', '00', '08', '', 'PersonMessage', '');
INSERT IGNORE INTO func_ctl (func_code, func_name, input_pagename, system_id, subsystem_id, is_local, bean_name, auth) VALUES ('008060', '邮件服务器', 'mailserver', '00', '08', '', 'MailServerManage', '');
INSERT IGNORE INTO func_ctl (func_code, func_name, input_pagename, system_id, subsystem_id, is_local, bean_name, auth) VALUES ('008070', '登录历史', 'loginhistory', '00', '08', '', 'LoginHistoryManage', '');
INSERT IGNORE INTO persistensed (psersistenseid, ifpsersistensed) VALUES (1, 0);
INSERT IGNORE INTO mail_server (id, host, port, protocol, url, user, password, auth) VALUES (1, '127.0.0.1', '25', 'smtp', '', '', '', 'false');
