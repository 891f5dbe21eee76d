-- Tables of one project's schema testcenter_<id>; run inside that schema when a project is created.

CREATE TABLE IF NOT EXISTS `mcm_run_baseinfo` (
  run_id VARCHAR(100) NOT NULL,
  run_project_id VARCHAR(50),
  run_name VARCHAR(255),
  plan_run_name VARCHAR(255),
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

CREATE TABLE IF NOT EXISTS `requirement` (
  rqid INT NOT NULL,
  project_id INT NOT NULL,
  name VARCHAR(255),
  author VARCHAR(100),
  priority INT NOT NULL DEFAULT 0,
  type INT NOT NULL DEFAULT 0,
  review INT NOT NULL DEFAULT 0,
  parent_id INT NOT NULL DEFAULT 0,
  level INT NOT NULL DEFAULT 0,
  theme VARCHAR(255),
  description TEXT,
  covered INT,
  filename VARCHAR(255),
  test_item VARCHAR(255),
  rq_remark TEXT,
  created_user VARCHAR(100),
  created_date DATETIME,
  rq_last_mender VARCHAR(100),
  rq_last_modifieddate DATETIME,
  rq_order_id INT NOT NULL DEFAULT 0,
  tier VARCHAR(255),
  rq_state INT NOT NULL DEFAULT 0,
  rq_child_no INT NOT NULL DEFAULT 0,
  req_rbt VARCHAR(50),
  rq_lock_type INT NOT NULL DEFAULT 0,
  rq_lock_user VARCHAR(100),
  br VARCHAR(255) NULL,
  scene_name VARCHAR(255) NULL,
  PRIMARY KEY (project_id, rqid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `allcase` (
  pk_id INT NOT NULL,
  project_id INT NOT NULL,
  rqid INT NOT NULL DEFAULT 0,
  fk_scene_id INT NOT NULL DEFAULT 0,
  group_name VARCHAR(255),
  name VARCHAR(255),
  table_name VARCHAR(255),
  version VARCHAR(100),
  description TEXT,
  precondition TEXT,
  auditing_state VARCHAR(10),
  is_invalidation INT NOT NULL DEFAULT 0,
  case_rbt VARCHAR(50),
  created_user VARCHAR(100),
  created_date DATETIME,
  parent_id INT,
  level INT NOT NULL DEFAULT 0,
  tier VARCHAR(255),
  run_state INT NOT NULL DEFAULT 0,
  case_order_id INT NOT NULL DEFAULT 0,
  PRIMARY KEY (project_id, pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `component` (
  pk_id INT NOT NULL,
  project_id INT NOT NULL,
  runnerid INT,
  rootname VARCHAR(255),
  groupname VARCHAR(255),
  modulename VARCHAR(255),
  description TEXT,
  scriptname VARCHAR(255),
  dataname VARCHAR(255),
  version VARCHAR(100),
  parent_id INT,
  level INT NOT NULL DEFAULT 0,
  type INT,
  tier VARCHAR(255),
  created_user VARCHAR(100),
  created_date VARCHAR(50),
  extend_com_id INT,
  case_name VARCHAR(255) NULL,
  set_name VARCHAR(255) NULL,
  PRIMARY KEY (project_id, pk_id)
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

CREATE TABLE IF NOT EXISTS `allcase_set_io` (
  assign TEXT NULL,
  description TEXT NULL,
  name VARCHAR(255) NULL,
  project_id INT NULL,
  sequence INT NULL,
  set_name VARCHAR(255) NULL,
  state VARCHAR(255) NULL,
  type VARCHAR(255) NULL,
  KEY idx_allcase_set_io_proj (project_id)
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

CREATE TABLE IF NOT EXISTS `manualscene` (
  expected_result TEXT NULL,
  fk_scene_id INT NULL,
  name VARCHAR(255) NULL,
  project_id INT NULL,
  seq INT NULL,
  KEY idx_manualscene_proj (project_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `requirement_testpoint` (
  id INT NOT NULL AUTO_INCREMENT,
  testname VARCHAR(255) NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `requirement_testpoint_scene` (
  scene_id INT NULL,
  test_id INT NULL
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

CREATE TABLE IF NOT EXISTS `tc_dataport` (
  pk_id INT NOT NULL AUTO_INCREMENT,
  name VARCHAR(255) NULL,
  project_id INT NULL,
  remark TEXT NULL,
  KEY idx_tc_dataport_pk (pk_id),
  KEY idx_tc_dataport_proj (project_id)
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

CREATE TABLE IF NOT EXISTS `tc_req_history` (
  pk_id INT NOT NULL AUTO_INCREMENT,
  fk_req_id INT NULL,
  initial_value TEXT NULL,
  project_id INT NULL,
  update_author DATETIME NULL,
  update_date DATETIME NULL,
  update_field DATETIME NULL,
  update_value TEXT NULL,
  KEY idx_tc_req_history_pk (pk_id),
  KEY idx_tc_req_history_proj (project_id)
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

CREATE TABLE IF NOT EXISTS `tc_req_scene_history` (
  complexity VARCHAR(255) NULL,
  file_name VARCHAR(255) NULL,
  fk_scene_id INT NULL,
  master VARCHAR(255) NULL,
  project_id INT NULL,
  rbt VARCHAR(255) NULL,
  req VARCHAR(255) NULL,
  sc_name VARCHAR(255) NULL,
  scene_desc TEXT NULL,
  updatetime DATETIME NULL,
  updateuser DATETIME NULL,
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

CREATE TABLE IF NOT EXISTS `tc_scene_set` (
  pk_id INT NOT NULL AUTO_INCREMENT,
  case_name VARCHAR(255) NULL,
  case_role VARCHAR(255) NULL,
  description TEXT NULL,
  fk_com_id INT NULL,
  fk_scene_id INT NULL,
  project_id INT NULL,
  wl_action VARCHAR(255) NULL,
  KEY idx_tc_scene_set_pk (pk_id),
  KEY idx_tc_scene_set_proj (project_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_scene_set_dep` (
  case_name VARCHAR(255) NULL,
  depend VARCHAR(255) NULL,
  fk_scene_id INT NULL,
  project_id INT NULL,
  KEY idx_tc_scene_set_dep_proj (project_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS `tc_scene_set_io` (
  assign TEXT NULL,
  description TEXT NULL,
  fk_scene_id INT NULL,
  name VARCHAR(255) NULL,
  project_id INT NULL,
  type VARCHAR(255) NULL,
  KEY idx_tc_scene_set_io_proj (project_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
