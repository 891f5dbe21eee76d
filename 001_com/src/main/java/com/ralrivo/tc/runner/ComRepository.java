/*
 * Runs one test execution: it sets up the run environment, expands the root test set into
 * components grouped by WL type, case and role, hands them to worker lines, and records finished
 * components and their parent cases. setupRunEnv must run first; it fills the statistics, role
 * user queues and runtime database name, then starts a recycler, a loader and several result
 * processors on one cached pool. Workers block on blockGetComToRun in getComToRun until the loader
 * fills readyComs, and report results through processFinishedCom. stopped and interrupt set the
 * flags and push the markers that let these threads leave their loops.
 */
package com.ralrivo.tc.runner;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.DSDAOFactory;
import com.ralrivo.tc.dao.IRunTimeAddFunDAO;
import com.ralrivo.tc.dao.IRunTimeExtendDAO;
import com.ralrivo.tc.dao.IRuntimeDAO;
import com.ralrivo.tc.sysconf.TCConfig;
import com.ralrivo.tc.testcase.AbstractCase;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.TestSet;
import com.ralrivo.tc.tester.RunEnvInfo;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;
import com.lormeria.component.ComponentTreeNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.collections.Buffer;
import org.apache.commons.collections.buffer.BlockingBuffer;
import org.apache.commons.collections.buffer.UnboundedFifoBuffer;
import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.jfree.util.Log;

/**
 * 测试任务存储器
 */
public class ComRepository extends TCRunRepository {
    Logger logger = Logger.getLogger(ComRepository.class);

    /**
     * 运行组件最大数量
     */
    private final int maxComCount = TCConfig.getRunMaxComsInQueue();

    /**
     * 解析后运行队列
     */
    private final Map<Integer, List<Map<String, Buffer>>> readyComs = Collections.synchronizedMap(new HashMap());
    /**
     * Same WL type to role-buffer layout as readyComs but with a single map per WL type; only
     * getComToRun1 reads it, and it never pops the map, it removes role entries from it.
     */
    private final Map<Integer, Map<String, Buffer>> readyComs1 = Collections.synchronizedMap(new HashMap());

    /**
     * Name of the per-run runtime database, chosen in setupRunEnv: the existing one when an
     * environment with this run name exists and replaceExists is set, otherwise "RUN_" plus the
     * new run index. prepareUsers passes it to every user lookup.
     */
    private String runtimeDB;

    /**
     * 结束处理队列
     */
    private final Buffer finishedComs = (BlockingBuffer) BlockingBuffer.decorate(
            new UnboundedFifoBuffer(), 1000);

    /**
     * 准备Com队列的锁
     */
    private final Object blockPrepareComs = new Object();

    /**
     * Monitor for worker lines waiting in getComToRun/getComToRun1; the loader, interrupt, stopped
     * and wakeupUselessWL call notifyAll on it so waiters re-check readyComs and the state.
     */
    private final Object blockGetComToRun = new Object();

    /**
     * Only notified, through notifyBlockWaitForExec.
     */
    private final Object blockWaitForExec = new Object();

    /**
     * Test sets and cases still to expand; starts with the root in setupRunEnv, grows as
     * prepareComsToRun2 discovers child sets, and is set to null by stopped, which ends the
     * loader's while loop.
     */
    private List<TestSet> setsToRun;
    /**
     * Every child set that prepareComsToRun2 added to setsToRun, in discovery order.
     */
    private List<TestSet> befToRun = new ArrayList<TestSet>();

    /**
     * Every component returned by getCasesToRun2 during expansion; created lazily and turned into
     * per-case, per-role queues once all sets are initialized.
     */
    private List<ComponentTreeNode> AllComsToRun;

    /**
     * Maps each role user's enter and leave case to the buffer holding that case's components,
     * filled by prepareUsers and prepareUser.
     */
    private final Map<TestSet, Buffer> noneDistrubeSets = Collections.synchronizedMap(new HashMap());

    /**
     * Role name to a blocking buffer of ComQueue objects, each carrying a free user with its enter
     * and leave cases already loaded; getComToRun takes from it and RecycleUser puts back.
     */
    private final Map<String, Buffer> users = Collections.synchronizedMap(new HashMap());

    /**
     * Filled by analyzeRunEnv with case, component and role counts; setupRunEnv reads the
     * component total and role names from it after resetting it.
     */
    private final RuntimeStatistics runtimeStatistics = new RuntimeStatistics();

    /**
     * Users returned by worker lines; its remove blocks, so RecycleUser sleeps here until
     * recycleUser, the loader or interrupt adds an entry.
     */
    private final Buffer userToBeRecycled = (BlockingBuffer) BlockingBuffer
            .decorate(new UnboundedFifoBuffer());

    /**
     * 待运行用例树叶子数量
     */
    private int comsCount;

    /**
     * Cached thread pool created in the constructor; setupRunEnv submits the recycler, the loader
     * and the result processors to it.
     */
    ExecutorService es = null;

    /**
     * Run state: set to 1 when the loader starts, to 4 by interrupt and to the argument of stopped
     * (3 when the root set finishes). Values 3 and 4 make getComToRun return null.
     */
    private int state = 0;

    private TCRunner tcRunner = null;

    private String runName;

    /**
     * 根测试集
     */
    private TestSet rootSet;

    /**
     * Component id to its RCom, loaded in setupRunEnv; supplies the script name and WL type copied
     * onto each component before it is queued.
     */
    private Map<Integer, RCom> comProtoType = new HashMap<Integer, RCom>();

    /**
     * Loop flag for every background thread here; only stopped sets it to true.
     */
    private boolean isFinished = false;

    /**
     * Result processors started by setupRunEnv; its size decides how many end markers stopped and
     * interrupt push into finishedComs.
     */
    private Vector<ProcessFinishedCom> finishedComProcessors = new Vector<ProcessFinishedCom>();

    private final IRuntimeDAO rtDao = DSDAOFactory.getInstance().getRuntimeDAO();

    private final IRunTimeExtendDAO rtextendDao = DSDAOFactory.getInstance().getRunTimeExtendDAO();

    private final ISystemDAO sysDao = FlexDAOFactory.getInstance().getSystemDAO();

    private final IRunTimeAddFunDAO runAddDao = DSDAOFactory.getInstance().RunTimeAddFunDAO();

    /**
     * Values returned by finished components, keyed by their full return-data name; setCaseData
     * writes it and getCaseData reads it to fill later components' inputs. Stays null until the
     * first setCaseData.
     */
    private Map<String, String> caseData;

    /**
     * Set by getComToRun when it removes a WL type from readyComs, which makes
     * isReadyComsExistData report false until the next call resets it.
     */
    private boolean isCaseChanged = false;

    /**
     * Keyed by case table name; getDataFromDatapool only loads data-pool values for components
     * whose parent table name is a key here.
     */
    private Map<String, Map<Integer, Map<String, Integer>>> dataPortMap = null;// 数据池关联信息
    private Map<String, String> dataPortValueMap = null;// 每条用例使用的dataPool中的列,如:caseid:datapoolID_col;

    /**
     * 获取用例数据
     */
    public void getCaseData(ComponentTreeNode ctn) {
        // Nothing to copy before any component has stored a result.
        if (caseData == null)
            return;
        Map<String, String> exchangeMap = ctn.getExchangeData();
        Map<String, String> inoutMap = ctn.getInputOutMap();
        List<String> waitForValue = ctn.getWaitForValue();
        if (waitForValue != null) {
            Iterator it = waitForValue.iterator();
            while (it.hasNext()) {
                String value = (String) it.next();
                Object source = exchangeMap.get(value);
                // Names without an exchange source are skipped, and so are sources with no stored
                // value.
                if (source == null)
                    continue;
                Object target = caseData.get(source);
                if (target != null) {
                    ctn.setDataItem(value.substring((value.lastIndexOf("#") + 1)), target
                            .toString());
                }
            }
        }

        TestSet testset = ctn.getACParent();
        try {
            while (testset != null) {
                waitForValue = testset.getWaitForValue();
                if (waitForValue != null) {
                    Iterator it = waitForValue.iterator();
                    while (it.hasNext()) {
                        String value = (String) it.next();
                        logger.info("............getData............Name:" + testset.getName());
                        Object source = exchangeMap.get(value);
                        if (source == null)
                            continue;
                        Object target = caseData.get(source);
                        // Follows chained mappings to the innermost name; the loop ends only when
                        // a name has no further entry.
                        while ((inoutMap.get(value) != null)) {
                            value = inoutMap.get(value).toString();
                        }

                        if (target != null) {
                            ctn.setDataItem(value.substring((value.lastIndexOf("#") + 1)), target
                                    .toString());
                        }
                    }
                }
                testset = testset.getACParent();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * 获取数据池数据
     */
    public void getDataFromDatapool(ComponentTreeNode ctn) {
        TestSet tcase = ctn.getACParent();
        if (dataPortMap != null
                && (dataPortMap.containsKey(tcase.getTableName()))) {
            try {
                // 如果dataPortValueMap不存在，或者数据池运行时用例变化，则需要重新取数据列名
                if (dataPortValueMap == null
                        || !dataPortValueMap.containsKey(tcase.getName())) {
                    if (dataPortValueMap != null) {
                        dataPortValueMap.clear();
                    } else {
                        dataPortValueMap = new HashMap<String, String>();
                    }
                    rtDao.getDataPortValueForCase(ctn, tcRunner.getRunState().getRunStatePane()
                            .getExecutor().getProjectID(), dataPortValueMap);// 获取用例数据池值得名称
                }
                rtDao.getDataFromDatapool(ctn, tcRunner.getRunState().getRunStatePane().getExecutor()
                        .getProjectID(), dataPortValueMap);// 获取组件数据池数据
            } catch (Exception e) {
                appendLog(e.getMessage());
                e.printStackTrace();
                tcRunner.stopRun(4);
            }
        }
    }

    /**
     * 当用例运行失败，恢复数据池数据
     * @param ctn
     */
    public void restoreDataWhenCaseRunFail(ComponentTreeNode ctn){
        TestSet tcase = ctn.getACParent();
        List<Integer> dataPKIdList = tcase.getDataPkIdList();
        if(dataPKIdList != null){
            rtDao.restoreDataToDatapool(tcRunner.getRunState().getRunStatePane()
                    .getExecutor().getProjectID(), dataPKIdList);
        }
    }
    /**
     * 设置用例返回数据
     */
    public void setCaseData(ComponentTreeNode ctn) {
        if (caseData == null) {
            caseData = null;
            caseData = new HashMap<String, String>();
        }
        Vector<String> returnData = ctn.getReturnData();

        if (returnData != null) {
            Iterator it = returnData.iterator();
            while (it.hasNext()) {
                String value = (String) it.next();
                if (value.startsWith(ctn.getName())) {
                    // The item read is the part after the last '#', e.g. "login#token" reads item
                    // "token" and stores it under "login#token".
                    caseData.put(value, ctn.getDataItem(value.substring(value.lastIndexOf("#") + 1)));
                }
            }
        }
        try {
            TestSet testset = ctn.getACParent();
            Map<String, String> inoutMap = ctn.getInputOutMap();
            while (testset != null) {
                returnData = testset.getReturnData();
                if (returnData != null) {
                    Iterator it = returnData.iterator();
                    while (it.hasNext()) {
                        String value = (String) it.next();
                        String key = value;
                        while ((inoutMap.get(value) != null)) {
                            value = inoutMap.get(value).toString();
                        }
                        System.out.println(".......value:" + value + "...........ctn.getName:" + testset.getName());
                        if (value.startsWith(ctn.getName())) {
                            caseData.put(key, ctn.getDataItem(value.substring(value.lastIndexOf("#") + 1)));
                        }
                    }
                }
                testset = testset.getACParent();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * 还原数据池数据
     * @throws Exception
     */
    public void restoreDataToDatapool() throws Exception {
        if (tcRunner.getRunState().getRunStatePane().getExecutor().isRestoreDataPool()) {
            int projectId = tcRunner.getRunState().getRunStatePane().getExecutor()
                    .getProjectID();
            rtDao.restoreDataToDatapool(projectId);
        }
    }
    
    /**
     * 设置自动化运行截图信息
     */
    public void setAfterRunImageToCtn(ComponentTreeNode ctn) {
        if (tcRunner.getRunState().getRunType().intValue() != 1) {
            return;
        }
        String path = tcRunner.getRunState().getAutoRunImagePath();
        path += "/resultImage.gif";
        ctn.getResult();
        FileInputStream in = null;
        File imageFile = new File(path);
        if (imageFile.exists()) {
            try {
                in = new FileInputStream(imageFile);
                // The buffer is sized from available() and filled with one read call.
                byte b[] = new byte[in.available()];
                in.read(b, 0, b.length);
                byte[][] comResult = ctn.getResult().getImages();
                comResult[comResult.length - 1] = b;
                ctn.getResult().setImages(comResult);
                String[] imageNames = ctn.getResult().getImgnames();
                imageNames[imageNames.length - 1] = "运行结果屏幕";
                ctn.getResult().setImgnames(imageNames);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }

    }

    /**
     * The thread pool is created here so setupRunEnv can start its threads right after loading.
     */
    public ComRepository(TCRunner tcRunner) {
        super();
        es = Executors.newCachedThreadPool();

        this.tcRunner = tcRunner;
    }

    /**
     * 分析运行环境
     * 
     * @param setToRun
     *            TestSet
     * @param comProtoType
     *            Map
     * @throws Exception
     */
    private void analyzeRunEnv(TestSet setToRun, Map<Integer, RCom> comProtoType) throws Exception {
        Session session = openSession();
        rtDao.setSession(session);
        rtDao.analyzeRunEnv(setToRun, comProtoType, runtimeStatistics, tcRunner.getRunState()
                .getRunStatePane().getExecutor().getProjectID());
        closeSession(session);

    }

    /**
     * 分析运行环境
     * 
     * @param setToRun
     *            TestSet
     * @param comProtoType
     *            Map
     * @throws Exception
     */
    private void analyzeRunEnv(TestSet setToRun, Map<Integer, RCom> comProtoType, Connection conn)
            throws Exception {
        rtDao.analyzeRunEnv(setToRun, comProtoType, runtimeStatistics, tcRunner.getRunState()
                .getRunStatePane().getExecutor().getProjectID(), conn);
    }

    /**
     * 开始部署工作任务环境
     * 
     * @param setToRun
     *            TestSet
     * @throws Exception
     */
    public void setupRunEnv(String runName, TestSet setToRun, Vector<Argument> args, String desc,
            boolean replaceExists) throws Exception {
        this.runName = runName;
        rootSet = setToRun;
        setsToRun = (List<TestSet>) Collections.synchronizedList(new ArrayList());
        Integer projectId = tcRunner.getRunState().getRunStatePane().getExecutor().getProjectID();
        String cycleId = tcRunner.getRunState().getRunStatePane().getExecutor().getPlanCycleId();
        RunEnvInfo rei;
        int runID;
        Session session = null;
        Connection conn = null;
        try {

            // The run index is taken before opening the session; it is used only for the new
            // runtime database name, e.g. index 42 gives "RUN_42".
            runID = sysDao.increaseTranIndex("run", projectId);
            session = openSession();
            conn = session.connection();
            runtimeStatistics.reset();
            rtDao.setDatabase(projectId);
            runAddDao.setDatabase(projectId);
            comProtoType = rtDao.loadComponentInfo(projectId, conn);
            this.analyzeRunEnv(rootSet, comProtoType, conn);
            tcRunner.statisticFinished(runtimeStatistics);
            logger.info("统计分析结束: " + "总用例数：" + runtimeStatistics.getTotalCases() + " 总组件数："
                    + runtimeStatistics.getTotalComs() + " 总角色数：" + runtimeStatistics.getRoleCount());

            // A run with zero components fails here, before the runtime database is set up.
            if (runtimeStatistics.getTotalComs() == 0)
                throw new Exception("没有运行组件！");
            comsCount = runtimeStatistics.getTotalComs();
            rei = rtDao.getRunEnvInfo(runName, projectId, conn);
            if ((rei != null) && replaceExists)
                runtimeDB = rei.getRuntimeDB();
            else
                runtimeDB = "RUN_" + runID;
            rtDao.initRunTimeDB(cycleId, runtimeDB, runName, setToRun, desc, replaceExists,
                    projectId, tcRunner.getRunState().getRunStatePane().getExecutor().getUserName(),
                    conn);
            // State 5 marks the root as queued; it becomes the first entry the loader expands.
            setToRun.setState(5);
            setsToRun.add(setToRun);
            // 获取当前工程与当前运行用例关联的数据池数据 dataport
            dataPortMap = runAddDao.getDataPortInfo(rootSet, projectId, conn);
            rtDao.setDataportInfo(dataPortMap);
            // 初始化角色用户空队列
            String[] roleNames = runtimeStatistics.getRoleNameArray();
            // One empty user buffer per role; prepareUsers later fills each up to the configured
            // maximum.
            for (int i = 0; i < roleNames.length; i++)
                users.put(roleNames[i], (BlockingBuffer) BlockingBuffer
                        .decorate(new UnboundedFifoBuffer()));
        } finally {
            if (conn != null) {
                conn.close();
            }
            if (session != null) {
                session.close();
            }
        }

        // 启动回收用户线程
        es.execute(new RecycleUser());
        // 启动加载组件线程
        es.execute(new PrepareComs());
        finishedComProcessors = new Vector<ProcessFinishedCom>();
        // The number of result processors comes from configuration; each runs its own loop on
        // finishedComs.
        for (int i = 0; i < TCConfig.getFinishedComProcessorCount(); i++) {
            ProcessFinishedCom processor = new ProcessFinishedCom();
            finishedComProcessors.add(processor);
            es.execute(processor);
        }

    }

    /**
     * 获取可运行的Com
     * 
     * @return ComQueue
     * @throws Exception
     */
    public ComQueue getComToRun1(ComQueue comqueue) throws Exception {
        isCaseChanged = false;
        Map<String, Buffer> map_ComsOfRole = readyComs1.get(comqueue.getWlType());
        while (map_ComsOfRole == null) {
            synchronized (blockGetComToRun) {
                if ((state == 3) || (state == 4))
                    return null;
                blockGetComToRun.wait();

                if ((state == 3) || (state == 4))
                    return null;
            }
            map_ComsOfRole = readyComs1.get(comqueue.getWlType());
        }
        if ((state == 3) || (state == 4))
            return null;

        // 如果wl.role处于空闲状态,找到用户

        ComQueue cq = null;
        if (!comqueue.getRole().equals("")) {
            if (comqueue.getEnterRoleCase() == null) {
                Buffer bfu = (Buffer) users.get(comqueue.getRole());
                if (bfu == null) {
                    prepareUser(comqueue);
                } else {
                    cq = (ComQueue) bfu.remove();
                    comqueue.setRole(cq.getRole());
                    comqueue.setUser(cq.getUser());
                    comqueue.setEnterRoleCase(cq.getEnterRoleCase());
                    comqueue.setLeaveRoleCase(cq.getLeaveRoleCase());
                    comqueue.setEnterRoleComs(cq.getEnterRoleComs());
                    comqueue.setLeaveRoleComs(cq.getLeaveRoleComs());
                }
            }
        }

        BlockingBuffer vctn = null;
        vctn = (BlockingBuffer) map_ComsOfRole.get(comqueue.getRole());

        if ((vctn == null) || (vctn.size() == 0)) {
            // 如果该wl.role已经没有用例需要执行,找到wl.""
            if (!comqueue.getRole().equals("")) {
                vctn = (BlockingBuffer) map_ComsOfRole.get("");
                if ((vctn != null) && (vctn.size() > 0)) {
                    cq = new ComQueue();
                    cq.setWlType(comqueue.getWlType());
                }
            }
            if (cq == null) {
                // 如果该wl都没有用例介意执行，找到其他角色
                String[] roleNames = runtimeStatistics.getRoleNameArray();
                for (int i = 0; i < roleNames.length; i++) {
                    if (!roleNames[i].equals(comqueue.getRole())) {
                        vctn = (BlockingBuffer) map_ComsOfRole.get(roleNames[i]);
                        if ((vctn != null) && (vctn.size() > 0)) {
                            Buffer bfu = (Buffer) users.get(roleNames[i]);
                            cq = (ComQueue) bfu.remove();
                            cq.setWlType(comqueue.getWlType());
                            map_ComsOfRole.remove(roleNames[i]);
                            // 如果这个wl已经没用例执行，则将其移除；【这个wl不再执行】
                            if (map_ComsOfRole.size() == 0) {
                                readyComs.remove(comqueue.getWlType());
                                isCaseChanged = true;
                            }
                            break;
                        }
                    }
                }
            }
        } else {
            // 改wl.role仍有用例执行
            cq = comqueue;
        }

        if (cq != null) {
            cq.setReadyComs(vctn);
        }

        return cq;

    }

    /**
     * 获取可运行的Com
     * 
     * @return ComQueue
     * @throws Exception
     */
    public ComQueue getComToRun(ComQueue comqueue) throws Exception {
        isCaseChanged = false;
        List<Map<String, Buffer>> map_ComsOfRole = readyComs.get(comqueue.getWlType());
        // The state is checked before and after each wait so a stop while waiting returns null
        // rather than waiting again.
        while (map_ComsOfRole == null) {
            synchronized (blockGetComToRun) {
                if ((state == 3) || (state == 4))
                    return null;
                blockGetComToRun.wait();

                if ((state == 3) || (state == 4))
                    return null;
            }
            map_ComsOfRole = readyComs.get(comqueue.getWlType());
        }
        if ((state == 3) || (state == 4))
            return null;

        // 如果wl.role处于空闲状态,找到用户

        ComQueue cq = null;
        // A role worker without an enter case has no user yet: it takes one from the role's user
        // queue, or loads one directly when the role has no queue.
        if (!comqueue.getRole().equals("")) {
            if (comqueue.getEnterRoleCase() == null) {
                Buffer bfu = (Buffer) users.get(comqueue.getRole());
                if (bfu == null) {
                    prepareUser(comqueue);
                } else {
                    // Blocks until the recycler puts a user for this role back when the queue is
                    // empty.
                    cq = (ComQueue) bfu.remove();
                    comqueue.setRole(cq.getRole());
                    comqueue.setUser(cq.getUser());
                    comqueue.setEnterRoleCase(cq.getEnterRoleCase());
                    comqueue.setLeaveRoleCase(cq.getLeaveRoleCase());
                    comqueue.setEnterRoleComs(cq.getEnterRoleComs());
                    comqueue.setLeaveRoleComs(cq.getLeaveRoleComs());
                }
            }
        }

        BlockingBuffer vctn = null;
        // Each list entry is one run of consecutive same-role components from one case; removing
        // index 0 hands out the oldest run so entries are consumed in load order.
        Map<String, Buffer> tmpMap_ComsOfRole = map_ComsOfRole.get(0);
        map_ComsOfRole.remove(0);
        vctn = (BlockingBuffer) tmpMap_ComsOfRole.get(comqueue.getRole());

        if ((vctn == null) || (vctn.size() == 0)) {
            // 如果该wl.role已经没有用例需要执行,找到wl.""
            if (!comqueue.getRole().equals("")) {
                vctn = (BlockingBuffer) tmpMap_ComsOfRole.get("");
                if ((vctn != null) && (vctn.size() > 0)) {
                    cq = new ComQueue();
                    cq.setWlType(comqueue.getWlType());
                }
            }
            if (cq == null) {
                // 如果该wl都没有用例介意执行，找到其他角色
                String[] roleNames = runtimeStatistics.getRoleNameArray();
                for (int i = 0; i < roleNames.length; i++) {
                    if (!roleNames[i].equals(comqueue.getRole())) {
                        vctn = (BlockingBuffer) tmpMap_ComsOfRole.get(roleNames[i]);
                        if ((vctn != null) && (vctn.size() > 0)) {
                            Buffer bfu = (Buffer) users.get(roleNames[i]);
                            // Switching to another role also takes one of that role's users,
                            // blocking until one is free.
                            cq = (ComQueue) bfu.remove();
                            cq.setWlType(comqueue.getWlType());
                            tmpMap_ComsOfRole.remove(roleNames[i]);
                            // 如果这个wl已经没用例执行，则将其移除；【这个wl不再执行】
                            if (map_ComsOfRole.size() == 0) {
                                readyComs.remove(comqueue.getWlType());
                                isCaseChanged = true;
                            }
                            break;
                        }
                    }
                }
            }
        } else {
            // 改wl.role仍有用例执行
            cq = comqueue;
        }

        if (cq != null) {
            cq.setReadyComs(vctn);
        }
        // Once every role map for this WL type has been handed out, the WL type is dropped and
        // isCaseChanged tells the loader's wait that the case is done.
        if (map_ComsOfRole.size() == 0 && readyComs.size() > 0) {
            readyComs.remove(comqueue.getWlType());
            isCaseChanged = true;
        }

        return cq;

    }

    /**
     * Reports false while the last getComToRun emptied a WL type or no WL type has queued
     * components.
     */
    public boolean isReadyComsExistData() {
        if (isCaseChanged || readyComs.size() == 0)
            return false;
        return true;
    }

    /**
     * 加入已完成队列
     * 
     * @param ctn
     *            ComponentTreeNode
     * @param state
     *            int
     */
    public void processFinishedCom(ComponentTreeNode ctn, int state) {
        ctn.setState(state);
        finishedComs.add(ctn);
    }

    /**
     * Owns one database connection with auto-commit off for a result processor; created lazily by
     * ProcessFinishedCom and closed when the root set finishes or the processor exits.
     */
    private class Processor {
        public boolean isProcessed = false;

        Session session = null;
        Connection conn = null;

        public Processor() {
            session = openSession();
            conn = session.connection();// 获取hibernate connection
            try {
                // A failure here is only logged and the constructor still completes.
                conn.setAutoCommit(false);
            } catch (SQLException e) {
                Log.error("获取Connection失败");
            }
        }

        public void closeConnection() {
            closeSession(null, conn, session);
        }

        // 处理所有完成的用例和组件
        private void processing(AbstractCase ac) {
            Session session = null;
            if (!isProcessed) {
                switch (ac.getType()) {
                case 0:// 标准步骤用例
                    rtDao.processFinishedCase((TestSet) ac, tcRunner.getRunState().getRunStatePane()
                            .getExecutor().getProjectID(), tcRunner.getRunState().getRunStatePane()
                            .getExecutor().isRestoreDataPool(), conn);
                    break;
                case 1:// 流程用例
                    rtDao.processFinishedCase((TestSet) ac, tcRunner.getRunState().getRunStatePane()
                            .getExecutor().getProjectID(), false, conn);
                    break;
                case 2:// 组件
                    // 保存组件结果文件
                    saveComResultFile((ComponentTreeNode) ac);// 根据组件运行路径存放结果文件，而不存放数据库
                    rtDao.processFinishedCom((ComponentTreeNode) ac, tcRunner.getRunState().getRunStatePane()
                            .getExecutor().getProjectID(), conn);
                    break;
                default:
                    break;
                }
                tcRunner.fireCaseFinishedEvent(ac);
            }

        }

        /**
         * 保存组件的结果文件
         */
        public void saveComResultFile(ComponentTreeNode com) {
            if (com.getResult() == null || com.getResult().getFiles() == null && com.getResult().getVideos() == null) {
                return;
            }
            String path = tcRunner.getRunState().getRunStatePane().getExecutor().getPath();
            String filePath = path + File.separator + com.getRunEnv();
            File f = new File(filePath);
            if (!f.exists()) {
                // mkdir creates only the last folder level; the executor path must already exist.
                f.mkdir();
            }
            if (com.getResult().getFiles() != null) {
                byte[][] files = com.getResult().getFiles();
                OutputStream out = null;
                String fileName = null;
                try {
                    // File index 0 is written as <name>.xml and index 1 as <name>.xls.
                    for (int i = 0; i < files.length; i++) {
                        // 确定为什么类型的文件
                        if (i == 0) {// XML
                            fileName = filePath + File.separator + com.getName() + ".xml";
                        } else if (i == 1) {
                            fileName = filePath + File.separator + com.getName() + ".xls";
                        }

                        f = new File(fileName);
                        out = new FileOutputStream(f);
                        out.write(files[i]);
                        // Each stream is closed right after its write; an exception stops the
                        // remaining files and is printed.
                        out.close();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            byte[][] videos = com.getResult().getVideos();
            if (videos != null) {
                OutputStream out = null;
                String fileName = null;
                try {
                    // Each video array is written to <name>.rar in the same folder.
                    for (int i = 0; i < videos.length; i++) {
                        fileName = filePath + File.separator + com.getName() + ".rar";
                        f = new File(fileName);
                        out = new FileOutputStream(f);
                        out.write(videos[i]);
                        out.close();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    // 将最终结点的执行结果插入数据库
    private class ProcessFinishedCom implements Runnable {

        /**
         * 检查父节点执行结果
         * 
         * @return boolean
         */
        private boolean checkIfSuccess(TestSet testset) {

            boolean ifSuccess = true;

            testset.setLogState(2);

            Enumeration enumChildren = testset.children();

            while (enumChildren.hasMoreElements()) {

                AbstractCase ac = (AbstractCase) enumChildren.nextElement();

                // 有任何一个没执行结束
                if ((ac.getState() == 0) || (ac.getState() == 5)
                        || (ac.getState() == 1)) {
                    ifSuccess = false;
                    break;
                }

                // 有失败节点,则整个节点失败
                if ((ac.getState() == 3) || (ac.getState() == 4)) {
                    testset.setLogState(3);
                }
            }

            return ifSuccess;
        }

        /**
         * Result processor loop: takes each finished component, writes it, then walks up the
         * parents and writes every ancestor whose children have all finished, stopping at the
         * first unfinished one. When the root set is complete it closes its connection and calls
         * stopped(3). Exceptions, including an empty timed-out buffer, are logged and the loop
         * re-checks isFinished.
         */
        public void run() {
            Processor case_sp = null;
            System.out.println("********************************\n*********回收组件**********\n*************");

            while (!isFinished) {
                try {
                    // 组件
                    ComponentTreeNode ctn = (ComponentTreeNode) finishedComs.remove();
                    if ((ctn == null) || ctn.getName().equals(""))
                        continue;// Buffer中放置的结束信号

                    // One component fewer outstanding for every non-marker entry taken.
                    addComsCount(-1);

                    // The connection is opened only when there is work, and again after a root
                    // completion closed it.
                    if (case_sp == null)
                        case_sp = new Processor();
                    case_sp.processing(ctn);

                    // 检查父节点执行结果
                    TestSet parent = ctn.getACParent();
                    StringBuffer sb = new StringBuffer();
                    // Example: a component whose case and parent set are both complete causes
                    // three writes, component, case and set, then the walk stops at the first
                    // ancestor with pending children.
                    while ((parent != null) && checkIfSuccess(parent)) {
                        // The buffer is rebuilt for each ancestor as its table name followed by
                        // its ancestor chain, using getKeyStr.
                        sb.delete(0, sb.length());
                        sb.append(parent.getTableName());
                        getKeyStr(parent, sb);

                        // 将case写入数据库
                        case_sp.processing(parent);

                        // 获取父节点
                        parent = parent.getACParent();
                    }
                    // Any processor can see the root finish; each that does closes its connection
                    // and calls stopped(3).
                    if (isSetFinished(rootSet)) {
                        if (case_sp != null) {
                            case_sp.closeConnection();
                            case_sp = null;
                        }
                        logger.info(".......................运行结束");
                        stopped(3);
                        tcRunner.fireCaseFinishedEvent(rootSet);
                    }
                } catch (Exception e) {
                    Log.error(e.getMessage());
                }

            }

            if (case_sp != null) {
                case_sp.closeConnection();
                case_sp = null;
            }

        }
    }

    /**
     * 拼接键字符串
     * 
     * @param set
     * @param sb
     */
    private void getKeyStr(TestSet set, StringBuffer sb) {
        sb.append("_" + set.getName());
        if (set.getACParent() != null) {
            getKeyStr(set.getACParent(), sb);
        }
    }

    /**
     * 加载组件线程
     */
    private class PrepareComs implements Runnable {
        /**
         * Loader thread: marks the run as loading, fills the role user queues, then repeats
         * prepareComsToRun1 with a wait of up to 10 seconds between passes; stopped notifies
         * blockPrepareComs to end the wait early.
         */
        public void run() {
            state = 1;
            try {
                prepareUsers();
                while (!isFinished) {
                    prepareComsToRun1();
                    synchronized (blockPrepareComs) {
                        blockPrepareComs.wait(10000);
                    }
                }
            } catch (Exception e) {
                tcRunner.getRunState().getRunStatePane().setErrorInfo(e.getMessage());
                tcRunner.releaseOtherResources(2);

                // 停止时还原数据池
                if (tcRunner.getRunState().getRunStatePane().getExecutor().isRestoreDataPool()) {
                    int projectId = tcRunner.getRunState().getRunStatePane().getExecutor()
                            .getProjectID();
                    rtDao.restoreDataToDatapool(projectId);
                }

                e.printStackTrace();
                logger.error(e.getMessage());
            }

        }
    }

    /**
     * 准备组件队列
     * 
     * @throws Exception
     */
    private void prepareComsToRun1() throws Exception {

        logger.info("加载组件开始");
        appendLog("加载用例开始");

        if (state != 1)
            return;

        if (comsCount > maxComCount)
            throw new Exception("运行组件个数大于系统默认最大组件个数!");

        if (setsToRun == null)
            return;

        boolean isAllSetInfoFinished = false;

        Connection conn = null;
        Statement stmt = null;
        
        Session session = null;
        
        try {
            int caseCount = 0;
            if (setsToRun != null && setsToRun.size() > 0) {
                // 设置数据
                if (!isFinished) {
                    appendLog("正在复制用例数据");
                    rtextendDao.CopyDataForRun(setsToRun.get(0), tcRunner.getRunState()
                            .getRunStatePane().getExecutor().getProjectID());
                    appendLog("正在复制用例数据成功");
                }
            }
            
            session = openSession();
            conn = session.connection();
            // Expansion runs in one transaction that is committed once all sets are initialized,
            // or rolled back on failure.
            conn.setAutoCommit(false);
            stmt = conn.createStatement();
            while (setsToRun != null && setsToRun.size() > 0) {

                if (isFinished)
                    break;

                // 遍历所有测试集，取出未初始化的测试集和用例进行初始化，
                // 收集所有待执行组件后，按用例和角色放入待执行队列
                if (isAllSetInfoFinished) {
                    logger.info(tcRunner.getRunState().getRunStatePane().getUserIp() + "执行中,每30秒刷新一次");
                    Thread.sleep(5000);
                } else {

                    // 1.得到满足加载条件的testset，逐个进行子用例等分析
                    Vector<TestSet> cases = new Vector<TestSet>();// 存放case
                    Vector<TestSet> sets = new Vector<TestSet>();// 存放set

                    // 将未初始化的testSet分类存放
                    boolean isAllSetIntoAllRun = true;
                    // The flag is computed before this pass expands anything, so the pass that
                    // adds new child sets is never the one that builds the queues; the next pass
                    // sees them and expands them first.
                    for (int i = 0; i < setsToRun.size(); i++) {
                        TestSet ts = setsToRun.get(i);
                        if (!ts.isInitialized()) {// 测试集没有初始化
                            isAllSetIntoAllRun = false;// 测试集没有完全载入标志为false
                            if (ts.getType() == 0)// 测试用例
                                cases.add(ts);
                            else if (ts.getType() == 1)// 测试集
                                sets.add(ts);

                        }
                    }

                    // process sets first then cases
                    Iterator<TestSet> it = sets.iterator();
                    while (it.hasNext()) {
                        if (isFinished)
                            break;
                        prepareComsToRun2(it.next(), conn, stmt);
                    }
                    it = cases.iterator();
                    while (it.hasNext()) {
                        if (isFinished)
                            break;
                        caseCount++;
                        // Progress is reported every 10 cases, e.g. after the 10th, 20th and 30th.
                        if (caseCount % 10 == 0) {
                            this.appendLog("已加载用例：" + caseCount + " 个");
                        }

                        prepareComsToRun2(it.next(), conn, stmt);
                    }

                    if (isAllSetIntoAllRun && !isAllSetInfoFinished) {
                        isAllSetInfoFinished = true;
                        conn.commit();
                        int count = 0;
                        if (AllComsToRun != null && AllComsToRun.size() > 0) {
                            logger.info("...................所有运行组件加载完毕,数量为：" + AllComsToRun.size());
                            //1.按角色为索引将所有组件封装到各自角色buffer
                            //2.将ctn.state置为5
                            String parentCaseName = "";
                            String roleName = null;
                            Map<String, Buffer> roleRunCom = null;
                            // Components are queued case by case. When the parent case name
                            // changes, workers are woken and the loader waits until readyComs is
                            // empty, polling every 5 seconds; count reaches 240 after 239 sleeps,
                            // about 1195 seconds, and the wait gives up. A new list then replaces
                            // the entry for this WL type.
                            for (ComponentTreeNode ctn : AllComsToRun) {
                                count = 0;

                                // 设置组件的com 协议 和 wlType
                                RCom rcom = comProtoType.get(ctn.getFk_com_id());
                                // Copy the script name and WL type from the component prototype so
                                // the WL type used for grouping is set.
                                if (rcom != null) {
                                    ctn.setScriptName(rcom.getScriptName());
                                    ctn.setWLType(rcom.getWLType());
                                }

                                Integer wlType = ctn.getWLType();
                                List<Map<String, Buffer>> msb = readyComs.get(wlType);
                                // The first component of the whole list also takes this branch,
                                // but skips the wait because no case is queued yet.
                                if ("".equals(parentCaseName) || !parentCaseName.equals(ctn.getACParent().getName())) {
                                    if (!"".equals(parentCaseName)) {
                                        synchronized (blockGetComToRun) {
                                            blockGetComToRun.notifyAll();
                                        }
                                        while (!isFinished) {
                                            if (readyComs.size() == 0)// 当前执行用例中所有用例以及前后补执行完毕，加载下一条用例
                                                break;

                                            logger.info(tcRunner.getRunState().getRunStatePane().getUserIp()
                                                    + "等待用例执行中");
                                            count += 1;
                                            if (count % 240 == 0) {
                                                break;
                                            }
                                            Thread.sleep(5000);

                                        }
                                    }
                                    msb = Collections.synchronizedList(new ArrayList());
                                    readyComs.put(wlType, msb);

                                    parentCaseName = ctn.getACParent().getName();
                                    // Resetting the role forces a new role map for the first
                                    // component of the new case.
                                    roleName = null;
                                } else {
                                    if (msb == null) {
                                        msb = Collections.synchronizedList(new ArrayList());
                                        readyComs.put(wlType, msb);
                                    }
                                }

                                // Each role change within a case starts a new map, so roles r1,
                                // r1, r2, r1 give [{r1:[c1,c2]}, {r2:[c3]}, {r1:[c4]}], handed out
                                // in that order by getComToRun.
                                if (roleName == null || !roleName.equals(ctn.getRole())) {
                                    roleRunCom = new HashMap<String, Buffer>();
                                    msb.add(roleRunCom);

                                    roleName = ctn.getRole();
                                }

                                String role = ctn.getRole();
                                Buffer b = (Buffer) roleRunCom.get(role);
                                if (b == null) {
                                    b = BlockingBuffer.decorate(new UnboundedFifoBuffer());
                                    roleRunCom.put(role, b);
                                }
                                logger.debug("增加组件[" + ctn.getName() + "]到待运行列表：WL：[" + wlType + "] Role: [" + ctn.getRole() + "]");

                                // A role first met here gets an empty user queue and a used
                                // ComQueue sent to the recycler, which then loads a real user for
                                // it through prepareUser.
                                if (!role.equals("")) {
                                    Buffer bu = (Buffer) users.get(role);
                                    if (bu == null) {
                                        bu = (BlockingBuffer) BlockingBuffer
                                                .decorate(new UnboundedFifoBuffer());
                                        users.put(role, bu);
                                        ComQueue comqueue = new ComQueue();
                                        comqueue.setRole(role);

                                        comqueue.setUserUsed(true);
                                        userToBeRecycled.add(comqueue);
                                    }
                                }
                                b.add(ctn);
                                // State 5 marks the component as queued; ProcessFinishedCom's
                                // parent check treats it as not finished.
                                ctn.setState(5);
                            }
                            // Final wake-up so workers pick up the last case's components.
                            synchronized (blockGetComToRun) {
                                blockGetComToRun.notifyAll();
                            }

                        }

                    }
                }

            }
            if (rootSet.getState() == 2 || rootSet.getState() == 3) {
                System.out.println("_运行结束");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            // The transaction is rolled back and the error is rethrown with only its message,
            // which PrepareComs shows on the run view.
            if (conn != null) {
                conn.rollback();
            }
            throw new Exception(ex.getMessage());
        } finally {
            closeSession(stmt, conn, session);
        }

    }

    public void notifyBlockWaitForExec() {
        synchronized (blockWaitForExec) {
            blockWaitForExec.notifyAll();
        }

    }

    /**
     * 初始化测试集,获取所有可运行的用例
     * 
     * @param set
     *            TestSet
     */
    private int prepareComsToRun2(TestSet set, Connection conn, Statement stmt) throws Exception {

        if (!set.isInitialized()) {
            rtDao.initTestSet2(conn, stmt, set, tcRunner.getRunState().getRunStatePane()
                    .getExecutor().getProjectID());

            logger.debug("Number of Ready Child :" + set.getReadyCount() + " of" + set.getName());

            if (set.getReadyCount() == 0) {
                setsToRun.remove(set);
                set.setState(1);
                isSetFinished(set);
                tcRunner.fireCaseFinishedEvent(set);

                return 0;
            }
        }

        Iterator cases = rtDao
                .getCasesToRun2(stmt, set, null,
                    tcRunner.getRunState().getRunStatePane().getExecutor().getProjectID())
                .iterator();
        int ctncount = 0;
        while (cases.hasNext()) {
                if (isFinished)
                    break;
                AbstractCase ac = (AbstractCase) cases.next();
                if ((ac instanceof ComponentTreeNode)) {
                    ComponentTreeNode ctn = (ComponentTreeNode) ac;

                    // AllComsToRun未初始化时，先分配空间
                    if (AllComsToRun == null) {
                        AllComsToRun = new ArrayList<ComponentTreeNode>();
                    }
                    AllComsToRun.add(ctn);

                } else {
                    TestSet ts = (TestSet) ac;
                    // The contains check keeps a set from being queued twice when several passes
                    // return it.
                    if (!setsToRun.contains(ts)) {
                        setsToRun.add(ts);
                        ts.setState(5);
                        befToRun.add(ts);
                    }
                }
        }

        return ctncount;

    }

    /**
     * 初始化用户
     * 
     * @return boolean
     */
    private boolean prepareUsers() throws Exception {
        Iterator it_user_entrys = users.entrySet().iterator();
        logger.info("***************************************************运行角色用户");
        String errInfo = null;
        Session session = null;
        Connection conn = null;
        try {
            session = openSession();
            conn = session.connection();
            Map.Entry<String, Buffer> user_entry;
            entryLoop: while (it_user_entrys.hasNext()) {
                user_entry = (Map.Entry<String, Buffer>) it_user_entrys.next();
                logger.info("*****************************user_entry:" + user_entry.getValue().size());
                // With a maximum of 2 the loop adds a third user when the size is 2; that addition
                // throws the "too few users per role" error.
                while (user_entry.getValue().size() <= TCConfig.getMaxUsesPerRole()) {

                    ComQueue cq = new ComQueue();
                    cq.setRole((String) user_entry.getKey());

                    logger.info(".........user_entry.getKey():" + user_entry.getKey());

                    TestSet tse = rtDao.getUserEnterCase((String) user_entry.getKey(), null,
                            runtimeDB, tcRunner.getRunState().getRunStatePane().getExecutor()
                                    .getProjectID(), conn);
                    // 如果找不到满足角色初始条件的用例，则该角色找不到角色用户
                    if (tse == null) {
                        logger.info("*****************************user_entry.getKey():"
                                + user_entry.getKey() + "_____________runid:"
                                + tcRunner.getRunState().getRunStatePane().getExecutor().getProjectID());
                        if (user_entry.getValue().size() == 0) {
                            errInfo = "运行错误: 角色[" + user_entry.getKey() + "] 没有用户";
                            throw new Exception(errInfo);
                        }
                        continue entryLoop;
                    }
                    cq.setUser(tse.getUser());
                    cq.setEnterRoleCase(tse);
                    // State 1 on the enter and leave cases marks them as taken by this user.
                    tse.setState(1);
                    TestSet tsl = rtDao.getUserLeaveCase((String) user_entry.getKey(), cq
                            .getUser(), runtimeDB, tcRunner.getRunState().getRunStatePane()
                            .getExecutor().getProjectID(), conn);
                    cq.setLeaveRoleCase(tsl);
                    tsl.setState(1);
                    cq.setUserUsed(false);
                    Buffer bbe = BlockingBuffer.decorate(new UnboundedFifoBuffer());
                    Buffer bbl = BlockingBuffer.decorate(new UnboundedFifoBuffer());
                    prepareComsToRun(tse, bbe, conn);
                    prepareComsToRun(tsl, bbl, conn);
                    cq.setEnterRoleComs((BlockingBuffer) bbe);
                    cq.setLeaveRoleComs((BlockingBuffer) bbl);

                    noneDistrubeSets.put(tse, bbe);
                    noneDistrubeSets.put(tsl, bbl);
                    user_entry.getValue().add(cq);

                    if (user_entry.getValue().size() > TCConfig.getMaxUsesPerRole()) {
                        errInfo = "角色用户数设置过小，目前为：" + TCConfig.getMaxUsesPerRole()
                                + "\n请重新设置！";
                        throw new Exception(errInfo);
                    }

                }

            }
        } catch (Exception ex) {
            String sql = "用户角色有问题！\n用户角色的进入和退出用例不支持嵌套其他用户角色";
            throw new Exception(sql);
        } finally {
            logger.info("***************************************************session close");
            // The connection and the session are both closed here, even when an error is rethrown.
            if (conn != null) {
                conn.close();
            }
            if (session != null) {
                closeSession(session);
            }
        }

        return false;

    }

    /**
     * 准备角色用户及其进入和退出组件,找不到用户时返回false
     * 
     * @param cq
     *            ComQueue
     * @throws Exception
     */
    private boolean prepareUser(ComQueue cq) throws Exception {
        Integer projectId = tcRunner.getRunState().getRunStatePane().getExecutor()
                .getProjectID();
        if (!cq.getUser().equals("")) {
            Session session = openSession();
            rtDao.setSession(session);
            rtDao.updateUserState(cq.getRole(), cq.getUser(), 0, projectId);
            closeSession(session);
        }
        Session session = openSession();
        rtDao.setSession(session);
        TestSet tse = rtDao.getUserEnterCase(cq.getRole(), cq.getUser(), projectId, runtimeDB);
        closeSession(session);
        if (tse == null) {
            logger.warn("运行错误: 角色[" + cq.getRole() + "] 没有用户");

            return false;
        }

        tse.setState(1);
        cq.setEnterRoleCase(tse);

        Buffer bbe = (BlockingBuffer) BlockingBuffer.decorate(new UnboundedFifoBuffer());
        cq.setUser(tse.getUser());

        session = openSession();
        rtDao.setSession(session);
        TestSet tsl = rtDao.getUserLeaveCase(cq.getRole(), cq.getUser(), tcRunner.getRunState()
                .getRunStatePane().getExecutor().getProjectID(), runtimeDB);
        closeSession(session);
        tsl.setState(1);
        cq.setLeaveRoleCase(tsl);

        Buffer bbl = (BlockingBuffer) BlockingBuffer.decorate(new UnboundedFifoBuffer());

        prepareComsToRun(tse, bbe);
        prepareComsToRun(tsl, bbl);
        cq.setEnterRoleComs((BlockingBuffer) bbe);
        cq.setLeaveRoleComs((BlockingBuffer) bbl);
        noneDistrubeSets.put(tse, bbe);
        noneDistrubeSets.put(tsl, bbl);

        cq.setUserUsed(false);
        return true;
    }

    /**
     * 中断运行
     */

    public void interrupt() throws Exception {

        state = 4;
        synchronized (blockGetComToRun) {
            blockGetComToRun.notifyAll();
        }

        logger.info("等待WL运行结束");
        int i = tcRunner.getRunningWorkLine();
        int counter = 0;
        int notifynum = 0;
        while (i > 0) {
            logger.info("还有[" + i + "]个WL在运行1\ufffd7");
            Thread.sleep(1000);// 等待1秒
            i = tcRunner.getRunningWorkLine();
            if (++counter > 10) {
                synchronized (blockGetComToRun) {
                    blockGetComToRun.notifyAll();
                    ++notifynum;
                    counter = 0;
                }
            }
            if (notifynum == 3) {
                break;
            }
        }

        logger.info("终止线程");
        finishedComs.add(eoCom);// 给回收与补角色的工作线程安排结束命令
        for (i = 0; i < finishedComProcessors.size(); i++) {
            finishedComs.add(eoCom);
        }
        userToBeRecycled.add(new ComQueue());

    }

    /**
     * Ends the run. isFinished is set first so every loop can exit, then the loader is woken, the
     * finished event fired and one end marker queued per result processor. The run log and finish
     * time are written in one session; the run environment state is written in a second session
     * outside that try, so it is attempted even if the log step failed.
     */
    public void stopped(int state) {
        try {
            isFinished = true;

            synchronized (blockPrepareComs) {
                blockPrepareComs.notifyAll();
            }
            tcRunner.fireCaseFinishedEvent(rootSet);// 运行中断，发送事件

            for (int i = 0; i < finishedComProcessors.size(); i++) {
                finishedComs.add(eoCom);
            }
            this.state = state;

            Session session = openSession();
            rtDao.setSession(session);
            rtDao.createRunLog(rootSet, tcRunner.getRunState().getRunStatePane().getExecutor()
                    .getProjectID());

            rtDao.updateRunFinishedTime(rootSet, tcRunner.getRunState().getRunTimer(), session,
                    tcRunner.getRunState().getRunStatePane().getExecutor().getProjectID());

            closeSession(session);
        } catch (Exception e) {
            logger.error(e.getMessage());
        }

        Session session = openSession();
        rtDao.setSession(session);
        rtDao.setRunEnvState(runName, state, tcRunner.getRunState().getRunStatePane().getExecutor()
                .getProjectID());
        closeSession(session);
        // Nulling setsToRun ends the loader's expansion loop.
        setsToRun = null;
        tcRunner.runStopped(state);
        synchronized (blockGetComToRun) {
            blockGetComToRun.notifyAll();
        }
    }

    /**
     * Hands a user back after a worker is done with it; isUsed true makes the recycler load a
     * fresh user for the role instead of reusing this one.
     */
    public void recycleUser(ComQueue comQueue, boolean isUsed) {

        comQueue.setUserUsed(isUsed);
        userToBeRecycled.add(comQueue);

    }

    private class RecycleUser implements Runnable {
        /**
         * Recycler loop: blocks for a returned user, exits on a queue without a role, reloads a
         * used user through prepareUser, skips it when the role has no entry case left, puts it in
         * the role's user queue, then tops up every role with prepareUsers.
         */
        public void run() {

            try {
                while (!isFinished) {
                    ComQueue cq = (ComQueue) userToBeRecycled.remove();

                    if ((cq.getRole() == null) || cq.getRole().equals("")) {
                        logger.info("********************************cq.getRole():null");
                        break;
                    }
                    // An unused user is returned as is, keeping its loaded enter and leave
                    // components.
                    if (cq.isUserUsed()) {
                        if (!prepareUser(cq)) {
                            continue;
                        }

                    }
                    Buffer role_cq_buffer = (Buffer) users.get(cq.getRole());
                    if (role_cq_buffer == null) {
                        role_cq_buffer = (Buffer) BlockingBuffer.decorate(
                                new UnboundedFifoBuffer());
                        users.put(cq.getRole(), role_cq_buffer);
                    }
                    role_cq_buffer.add(cq);

                    prepareUsers();

                }
            } catch (Exception e) {
                tcRunner.getRunState().getRunStatePane().setErrorInfo(e.getMessage());
                tcRunner.releaseOtherResources(2);
                logger.error("recycle user failed", e);
            }
        }
    }

    private class CalculateStatistics implements Runnable {
        /**
         * Recomputes the statistics with its own session and reports them to the runner.
         */
        public void run() {
            try {
                analyzeRunEnv(rootSet, comProtoType);
                tcRunner.statisticFinished(runtimeStatistics);
            } catch (Exception e) {
                logger.error("Calculate com failed:", e);
            }
        }
    }

    /**
     * Drains every role's user queue and sets each user back to state 0, one session per user. The
     * count is read once per queue, so only users present at the start are taken.
     */
    private void releaseUsers() {
        if (users.size() > 0) {
            Iterator<Buffer> ib = users.values().iterator();
            while (ib.hasNext()) {
                Buffer b = ib.next();
                int count = b.size();
                for (int i = 0; i < count; i++) {
                    ComQueue cq = (ComQueue) b.remove();
                    Session session = openSession();
                    rtDao.setSession(session);
                    rtDao.updateUserState(cq.getRole(), cq.getUser(), 0, tcRunner.getRunState()
                            .getRunStatePane().getExecutor().getProjectID());
                    closeSession(session);
                }
            }

        }
    }

    /**
     * 获取所有已准备好的组件放入队列中
     * 
     * @param set
     *            TestSet
     * @param bb
     *            Buffer
     */

    public boolean prepareComsToRun(TestSet set, Buffer bb) throws Exception {
        if (isSetFinished(set)) {
            bb.add(eoCom);
            return true;
        }

        Session session = openSession();
        rtDao.setSession(session);
        Vector coms = rtDao.getCasesToRun1(set, null,
                tcRunner.getRunState().getRunStatePane().getExecutor().getProjectID());
        closeSession(session);
        for (int i = 0; i < coms.size(); i++) {
            RCom rcom = comProtoType.get(((AbstractCase) coms.get(i)).getFk_com_id());
            if (rcom != null) {
                ((AbstractCase) coms.get(i)).setScriptName(rcom.getScriptName());
                ((AbstractCase) coms.get(i)).setWLType(rcom.getWLType());
            }
        }

        if (coms.size() > 0) {
            bb.addAll(coms);
            for (int i = 0; i < coms.size(); i++) {
                ((AbstractCase) coms.get(i)).setState(5);
            }

            return false;
        } else
            return false;
    }

    /**
     * Same as the session-based overload, but uses the caller's connection so prepareUsers can
     * load within its own session.
     */
    public boolean prepareComsToRun(TestSet set, Buffer bb, Connection conn) throws Exception {
        if (isSetFinished(set)) {
            bb.add(eoCom);
            return true;
        }

        Vector coms = rtDao.getCasesToRun1(set, null,
                tcRunner.getRunState().getRunStatePane().getExecutor().getProjectID(), conn);
        for (int i = 0; i < coms.size(); i++) {
            RCom rcom = (RCom) comProtoType.get(((AbstractCase) coms.get(i)).getFk_com_id());
            if (rcom != null) {
                ((AbstractCase) coms.get(i)).setScriptName(rcom.getScriptName());
                ((AbstractCase) coms.get(i)).setWLType(rcom.getWLType());
            }
        }

        if (coms.size() > 0) {
            bb.addAll(coms);
            for (int i = 0; i < coms.size(); i++) {
                ((AbstractCase) coms.get(i)).setState(5);
            }

            return false;
        } else
            return false;
    }

    /**
     * Synchronized on this repository because several result processors decrement the count.
     */
    private synchronized void addComsCount(int count) {
        comsCount += count;
    }

    /**
     * Wakes every worker waiting in getComToRun so they re-check readyComs and the state.
     */
    public void wakeupUselessWL() {
        synchronized (blockGetComToRun) {
            logger.info("#######################wakeupUselesswl notify");
            blockGetComToRun.notifyAll();
        }
    }

    /**
     * Every database step in this class gets its session here, through the shared Hibernate
     * session factory.
     */
    public Session openSession() {
        return HibernateSessionFactory.getSession();
    }

    public void closeSession(Session session) {
        if (session != null) {
            session.close();
        }
    }

    /**
     * Closes statement, connection and session in that order; a failing statement or connection
     * close is printed and the remaining closes still run.
     */
    public void closeSession(Statement stmt, Connection conn, Session session) {
        if (stmt != null) {
            try {
                stmt.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        if (conn != null) {
            try {
                conn.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (session != null) {
            session.close();
        }
    }

    /**
     * Sends progress text to the run state's log.
     */
    private void appendLog(String loginfo) {
        tcRunner.getRunState().logCaseFinished(loginfo);
    }

}
