/*
 * A TestNG listener that logs lifecycle events for each test context and test method, then, when
 * the report is generated, turns every passed, failed and skipped result of every suite into a
 * Statistic record. generateReport computes a run tag, the project name and path, and an assertion
 * map once, then hands them to storeExecutionData for each result. storeExecutionData gathers
 * timing, @Test attributes, invocation parameters, failure details and the optional ByteApiInfo
 * target, and inserts each record into DB_CCC_RECORDS through C3P0Util. C3P0Util's static pool map
 * is shared state: the pool is created on the first insert and reused for all later ones.
 */
package tools.testng;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.testng.IInvokedMethod;
import org.testng.IInvokedMethodListener;
import org.testng.IReporter;
import org.testng.IResultMap;
import org.testng.ISuite;
import org.testng.ISuiteResult;
import org.testng.ITestContext;
import org.testng.ITestNGMethod;
import org.testng.ITestResult;
import org.testng.TestListenerAdapter;
import org.testng.xml.XmlSuite;

import tools.annotation.ByteApiInfo;
import tools.assertion.AssertAssertion;
import tools.c3p0.C3P0Util;

/**
 * 自定义TestNG执行监控类
 */
public class TestngListener extends TestListenerAdapter implements IInvokedMethodListener, IReporter {
    // 日志记录器
    private static final Logger LOGGER = LoggerFactory.getLogger(TestngListener.class);

    /**
     * Database group handed to C3P0Util.init the first time a record is stored; the same name is
     * the key checked in C3P0Util.dbMap and the insert target.
     */
    private static String[] dbInfoGroup = {"DB_CCC_RECORDS"};

    /**
     * 待调用方法执行之前执行
     * 注意：此处的测试方法的执行，是指@Test注解的方法的执行，这就要求在类中需要加方法级别的@Test注解，否则即使是类级别的@Test注解，也无法作用到方法上
     * @param iInvokedMethod 待调用方法，仅用于取方法名
     * @param iTestResult 测试结果
     */
    public void beforeInvocation(IInvokedMethod iInvokedMethod, ITestResult iTestResult) {
        String methodName = iInvokedMethod.getTestMethod().getMethodName();
        String name = iTestResult.getName();
        // contentEquals compares only the characters, so the start message is logged exactly when
        // the invoked method's name equals the result's name.
        if (methodName.contentEquals(name)) {
            LOGGER.info( name + "开始执行。");
        }
    }

    /**
     * 待调用方法执行之后执行
     * 注意：此处的测试方法的执行，是指@Test注解的方法的执行，这就要求在类中需要加方法级别的@Test注解，否则即使是类级别的@Test注解，也无法作用到方法上
     * @param iInvokedMethod 待调用方法，仅用于取方法名
     * @param iTestResult 测试结果
     */
    public void afterInvocation(IInvokedMethod iInvokedMethod, ITestResult iTestResult) {
        String methodName = iInvokedMethod.getTestMethod().getMethodName();
        String name = iTestResult.getName();
        if (methodName.contentEquals(name)) {
            LOGGER.info( name + "执行完毕。");
        }
        // These lines run for every invocation, unlike the completion message above; the status
        // numbers match TestNG's ITestResult.SUCCESS, FAILURE and SKIP constants.
        LOGGER.info("测试结果是否成功：" + iTestResult.isSuccess());
        LOGGER.info("执行结果（1-成功，2-失败，3-skip）：" + iTestResult.getStatus());
        LOGGER.info("用例名称：" + iTestResult.getName());
        LOGGER.info("测试结果：" + iTestResult.toString());
    }

    /**
     * 测试组执行开始时执行此方法，测试组，可以理解为xml文件中定义的多个test标签中的一个
     * @param iTestContext 只取一部分信息，如：iTestContext.getName()
     */
    @Override
    public void onStart(ITestContext iTestContext) {
        // The adapter's onStart is called first so its own bookkeeping stays in step with TestNG
        // before this listener adds logging.
        super.onStart(iTestContext);
        LOGGER.info( "测试 " + iTestContext.getName() + " 开始了。");
    }

    @Override
    public void onTestStart(ITestResult iTestResult) {
        super.onTestStart(iTestResult);
        LOGGER.info("用例 " + iTestResult.getName() + " 测试开始了。");
    }

    /**
     * 测试失败时触发此方法
     * @param iTestResult 测试结果，仅取用例名称
     */
    @Override
    public void onTestFailure(ITestResult iTestResult) {
        // The adapter call adds the result to its failed list first, so the count logged below
        // already includes this test.
        super.onTestFailure(iTestResult);
        LOGGER.info("用例 " + iTestResult.getName() + " 测试失败了。");
        LOGGER.info("当前测试一共失败了 " + super.getFailedTests().size() + " 个。");
    }

    /**
     * 测试成功时触发此方法
     * @param iTestResult 测试结果，仅取用例名称
     */
    @Override
    public void onTestSuccess(ITestResult iTestResult) {
        // Same order as in onTestFailure: the passed list is updated first, so the count on the
        // next line includes this test.
        super.onTestSuccess(iTestResult);
        LOGGER.info("用例 " + iTestResult.getName() + " 测试通过了。");
        LOGGER.info("当前测试一共通过了 " + super.getPassedTests().size() + " 个。");
    }

    @Override
    public void onTestSkipped(ITestResult iTestResult) {
        // Same order again: the skipped list is updated first, so the count includes this test.
        super.onTestSkipped(iTestResult);
        LOGGER.info("用例 " + iTestResult.getName() + " 测试被跳过了。");
        LOGGER.info("当前测试一共跳过了 " + super.getSkippedTests().size() + " 个。");
    }

    @Override
    public void onFinish(ITestContext iTestContext) {
        super.onFinish(iTestContext);
        LOGGER.info( "测试 " + iTestContext.getName() + " 结束了。");
    }

    @Override
    public void generateReport(List<XmlSuite> xmlSuiteList, List<ISuite> iSuiteList, String outputDirectory) {
        LOGGER.info("*** generateReport Started ***");
        //本次测试执行的唯一标识
        String uniqueTagForExtireTestExecution = Long.toString(System.currentTimeMillis());
        LOGGER.info("本轮测试唯一标识 = {}", uniqueTagForExtireTestExecution);
        //获取项目的根目录，user.dir获取的当前路径是在何处启动，就是哪个路径，可能是根目录，也可能是target路径
        String userDir = System.getProperty("user.dir");
        LOGGER.info("userDir = {}", userDir);
        //项目名称
        String[] segmentArray = userDir.split("/");
        // The path is split on "/": for user.dir /work/demo the project name is demo and the
        // absolute path stays /work/demo.
        String projectName = segmentArray[segmentArray.length - 1];
        //在根目录下执行得到的是项目的根路径，在target目录下执行得到的是项目下的target路径，断言信息提取需要项目根路径
        String absolutePath = userDir;
        // Started inside target, e.g. /work/demo/target: the name becomes the previous segment,
        // demo, and the path drops the last segment, giving /work/demo.
        if("target".contentEquals(projectName)){
            projectName = segmentArray[segmentArray.length - 2];
            //在target目录执行，去掉最后一段/target
            int indexOfEnd = userDir.lastIndexOf("/");
            absolutePath = userDir.substring(0, indexOfEnd);
        }
        LOGGER.info("项目名称 = " + projectName);
        LOGGER.info("项目绝对路径 = " + absolutePath);
        //获取测试用例的断言信息，Map的key为测试用例名称，value为是否已执行断言验证，true表示已断言，false表示未断言
        LOGGER.info("*** Start Assertion Info Retrieve ***");
        // Built once from the project's test sources and passed to every storeExecutionData call,
        // so the source scan is not repeated per result.
        Map<String, Boolean> assertionMap = AssertAssertion.getTestAssertionInfoMap(absolutePath + "/src/test/java");
        LOGGER.info("assertionMap size = {}", assertionMap.size());
        LOGGER.info("*** Complete Assertion Info Retrieve ***");
        //统计实体类
        List<Statistic> statisticList = new ArrayList<>();
        //MIS_ID
        String misId = "";
        //APP_KEY
        String appKey = "";
        //ACCESS_KEY
        String accessKey = "";
        for (ISuite iSuite : iSuiteList) {
            // [KEY,VALUE] ==> [TestName, ISuiteResult]
            Map<String, ISuiteResult> iSuiteResultMap = iSuite.getResults();

            List<IInvokedMethod> iInvokedMethodList = iSuite.getAllInvokedMethods();
            LOGGER.info("所有执行的方法共计 {} 个 ：{}", iInvokedMethodList.size(), iInvokedMethodList);

            List<ITestNGMethod> iTestNGMethodList = iSuite.getAllMethods();
            LOGGER.info("所有@Test标注的方法共计 {} 个 ：{}", iTestNGMethodList.size(), iTestNGMethodList);

            LOGGER.info("Suite名称：{}", iSuite.getName());
            LOGGER.info("输出路径：{}", iSuite.getOutputDirectory());
            LOGGER.info("并发方式：{}", iSuite.getParallel());

            //获取xml文件中相应的参数值
            misId = iSuite.getParameter("MIS_ID");
            LOGGER.info("参数MIS_ID的值：{}", misId);
            appKey = iSuite.getParameter("APP_KEY");
            LOGGER.info("参数APP_KEY的值：{}", appKey);
            accessKey = iSuite.getParameter("ACCESS_KEY");
            LOGGER.info("参数ACCESS_KEY的值：{}", accessKey);
            // 报告输出路径
            LOGGER.info("报告路径：{}", outputDirectory);

            // One ISuiteResult exists for each <test> tag in the suite XML; its context holds that
            // test's results split by outcome.
            for (ISuiteResult iSuiteResult : iSuiteResultMap.values()) {
                // 测试执行上下文
                ITestContext iTestContext = iSuiteResult.getTestContext();
                LOGGER.info("Test名称 = {}", iTestContext.getName());

                // 按通过、失败、跳过分别取出结果
                IResultMap iPassedResultMap = iTestContext.getPassedTests();
                LOGGER.info("PassedTests 个数 = {}", iPassedResultMap.size());

                IResultMap iFailedResultMap = iTestContext.getFailedTests();
                LOGGER.info("FailedTests 个数 = {}", iFailedResultMap.size());

                IResultMap iSkippedResultMap = iTestContext.getSkippedTests();
                LOGGER.info("SkippedTests 个数 = {}", iSkippedResultMap.size());

                Set<ITestResult> iPassedTestResultset = iPassedResultMap.getAllResults();
                for (ITestResult iPassedTestResult : iPassedTestResultset) {
                    LOGGER.info("测试方法：{}", iPassedTestResult.getName());
                    LOGGER.info("执行结果（1-成功，2-失败，3-skip）：{}", iPassedTestResult.getStatus());
                    // Each result triggers one database insert inside storeExecutionData; the
                    // label passed here becomes the record's testResult and decides whether
                    // failure details are captured.
                    statisticList.add(storeExecutionData(uniqueTagForExtireTestExecution, projectName, iSuite, iTestContext, iPassedTestResult, "PASSED", assertionMap));
                }

                Set<ITestResult> iFailedTestResultset = iFailedResultMap.getAllResults();
                for (ITestResult iFailedTestResult : iFailedTestResultset) {
                    LOGGER.info("测试方法：{}", iFailedTestResult.getName());
                    LOGGER.info("执行结果（1-成功，2-失败，3-skip）：{}", iFailedTestResult.getStatus());
                    // Only this "FAILED" label lets storeExecutionData record the error message
                    // and stack trace.
                    statisticList.add(storeExecutionData(uniqueTagForExtireTestExecution, projectName, iSuite, iTestContext, iFailedTestResult, "FAILED", assertionMap));
                }

                Set<ITestResult> iSkippedTestResultset = iSkippedResultMap.getAllResults();
                for (ITestResult iSkippedTestResult : iSkippedTestResultset) {
                    LOGGER.info("测试方法：{}", iSkippedTestResult.getName());
                    LOGGER.info("执行结果（1-成功，2-失败，3-skip）：{}", iSkippedTestResult.getStatus());
                    // Skipped results are stored with the label "SKIPPED", so they get no error
                    // message or stack trace even when a throwable is present.
                    statisticList.add(storeExecutionData(uniqueTagForExtireTestExecution, projectName, iSuite, iTestContext, iSkippedTestResult, "SKIPPED", assertionMap));
                }
            }
        }
        LOGGER.info("*** generateReport Completed ***");
    }

    /**
     * 用于存储统计数据
     * @param iSuite         当前xml文件的Suite信息，也可以获取到xml中parameter
     * @param iTestContext   执行用例元数据信息
     * @param iTestResult    当前用例执行结果元数据信息
     * @param executionResult 字符串，表明回来的执行结果，值是string
     */
    private Statistic storeExecutionData(String uniqueTag, String projectName, ISuite iSuite, ITestContext iTestContext, ITestResult iTestResult, String executionResult, Map<String, Boolean> assertionMap){
        // 准备起始、结束时间，耗时
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String starTime = simpleDateFormat.format(iTestResult.getStartMillis());
        String finishTime = simpleDateFormat.format(iTestResult.getEndMillis());
        // Duration is in milliseconds: a start of 1000 and an end of 1250 give 250.
        long duration = iTestResult.getEndMillis() - iTestResult.getStartMillis();
        LOGGER.info("开始时间：" + starTime);
        LOGGER.info("结束时间：" + finishTime);
        LOGGER.info("测试耗时：" + duration + " 毫秒");

        // 组装统计实体
        Statistic statistic = new Statistic();
        statistic.setUniqueTag(uniqueTag);
        statistic.setProjectName(projectName);
        statistic.setSuiteName(iSuite.getName());
        // className取的是test的name
        statistic.setClassName(iTestContext.getName());
        String currTestName = iTestResult.getName();
        statistic.setTestName(currTestName);
        //将是否有assertion数据写入statistic中，方便在界面上，观察断言情况
        if (null != assertionMap && assertionMap.containsKey(currTestName)) {
            statistic.setAssertion(Boolean.toString(assertionMap.get(currTestName)));
        } else if (null == assertionMap) {
            LOGGER.error("[错误]：assertionMap为空。");
        } else {
            LOGGER.warn("[警告]：assertionMap中不包括测试用例 {} 。", currTestName);
        }

        //获取测试用例的@Test注解信息
        JSONObject testNGAnnoObject = new JSONObject(new LinkedHashMap<>());
        //iTestNGMethod包括@Test注解的属性信息
        ITestNGMethod iTestNGMethod = iTestResult.getMethod();
        testNGAnnoObject.put("id", iTestNGMethod.getId());
        testNGAnnoObject.put("priority", iTestNGMethod.getPriority());
        testNGAnnoObject.put("groups", String.join(",", iTestNGMethod.getGroups()));
        testNGAnnoObject.put("description", iTestNGMethod.getDescription());
        LOGGER.info("@Test注解的属性信息：{}", JSON.toJSONString(testNGAnnoObject, true));
        // The compact JSON is cut to 512 characters before it is stored; the pretty form above is
        // only logged.
        statistic.setTestAnnoInfo(controlStrLength(JSON.toJSONString(testNGAnnoObject), 512));
        // 用JSON来组织用例的输入参数和期望结果，<String, String>，key为Parameters或Expect
        Map<String, String> paramAndExpResMap = getParamAndExpRes(iTestResult);
        // A null map means the test had no invocation parameters; both fields then hold the text
        // "NULL".
        if (null == paramAndExpResMap){
            statistic.setTestParameters("NULL");
            statistic.setExpect("NULL");
        } else {
            statistic.setTestParameters(controlStrLength(paramAndExpResMap.get("Parameters"), 1024));
            statistic.setExpect(controlStrLength(paramAndExpResMap.get("Expect"), 1024));
        }

        Throwable throwableObj = iTestResult.getThrowable();
        // Failure details are captured only for FAILED results that carry a throwable; other
        // records leave errorMsg and stackTrace unset.
        if ("FAILED".contentEquals(executionResult) && null != throwableObj){
            LOGGER.info("获取异常栈信息");
            statistic.setErrorMsg(throwableObj.getMessage());
            LOGGER.info("getMessage={}", throwableObj.getMessage());

            //获取异常栈信息
            StringBuilder stackTraceBuilder = new StringBuilder();
            StackTraceElement[] eleArray = throwableObj.getStackTrace();
            // Frames are joined with newlines and no trailing newline, e.g. three frames give
            // "a\nb\nc". Cutting to 1024 characters keeps only the top frames of a deep trace.
            for (int i = 0; i < eleArray.length; i++) {
                LOGGER.info(eleArray[i].toString());
                //最后一个元素后不加换行
                if(i == eleArray.length - 1){
                    stackTraceBuilder.append(eleArray[i]);
                }else {
                    stackTraceBuilder.append(eleArray[i]).append("\n");
                }
            }
            statistic.setStackTrace(controlStrLength(stackTraceBuilder.toString(), 1024));
            LOGGER.info("************");
        }


        // The map is empty when the test has no ByteApiInfo annotation, which skips the interface
        // lookup entirely.
        Map<String, String> annoInfoMap = retrieveByteApiInfo(iTestResult);
        if (annoInfoMap.size() > 0) {
            String interName = "";
            String methodName = "";
            String interPath = "";
            if (annoInfoMap.containsKey("interName")) {
                interName = annoInfoMap.get("interName");
                statistic.setInterName(interName);
            }
            if (annoInfoMap.containsKey("methodName")) {
                methodName = annoInfoMap.get("methodName");
                statistic.setMethodName(methodName);
            }
            if (annoInfoMap.containsKey("interPath")) {
                interPath = annoInfoMap.get("interPath");
                statistic.setInterPath(interPath);
            }
            //只有两者都不为空才可以进行后续的类验证
            if (!"".contentEquals(interPath) && !"".contentEquals(interName)) {
                try {
                    Class<?> interClass = Class.forName(interPath + "." + interName);
                    Method[] declaredMethods = interClass.getDeclaredMethods();
                    if (declaredMethods != null && declaredMethods.length > 0) {
                        // Only the first declared method whose name equals methodName is used; the
                        // break stops the search there, so any overloads after it are ignored.
                        for (Method method : declaredMethods) {
                            //只有指定的方法，才进入参数类型的获取
                            if (null != methodName && methodName.contentEquals(method.getName())) {
                                Parameter[] parameters = method.getParameters();
                                if (null != parameters && parameters.length > 0) {
                                    JSONObject methodParamsJSONObject = new JSONObject(new LinkedHashMap<>());
                                    for (Parameter parameter : parameters) {
                                        // Keys follow the declaration order of the parameters, and
                                        // each value is the parameter's type name.
                                        methodParamsJSONObject.put(parameter.getName(), parameter.getType().getTypeName());
                                    }
                                    statistic.setMethodParameters(controlStrLength(JSON.toJSONString(methodParamsJSONObject), 1024));
                                    LOGGER.info("被测接口的参数情况：{}", JSON.toJSONString(methodParamsJSONObject, true));
                                }
                                break;
                            }
                        }
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        // These four fields are set last, after the optional interface lookup has run.
        statistic.setTestResult(executionResult);
        statistic.setDuration(Long.toString(duration));
        statistic.setStartTime(starTime);
        statistic.setFinishTime(finishTime);

        LOGGER.info(JSON.toJSONString(statistic, true));

        //将测试用例执行结果写入DB_CCC_RECORDS
        if (!C3P0Util.dbMap.containsKey("DB_CCC_RECORDS")) {
            C3P0Util.init("env_db", dbInfoGroup);
        }
        // The mapper file is set before every insert, because the named statement
        // insertTestExecutionRecord is looked up in it.
        C3P0Util.setXmlConfig("mapping/TestngMapper.xml");
        try {
            C3P0Util.executeInsertByJavaBean("DB_CCC_RECORDS", "insertTestExecutionRecord", statistic);
            LOGGER.info("【成功】通过C3P0Util将测试执行记录入库");
        }catch (Exception e){
            LOGGER.error(e.getMessage(), e);
            LOGGER.error("【失败】通过C3P0Util将测试执行记录入库");
        }

        return statistic;
    }


    /**
     * 用于获取ByteApiInfo的注解
     * @param iTestResult 当前用例执行结果
     * @return 注解属性，未被注解修饰时为空
     */
    private Map<String,String> retrieveByteApiInfo(ITestResult iTestResult){
        // Keys are interName, methodName and interPath; when the annotation is absent the map is
        // returned empty rather than null.
        Map<String,String> annoInfoMap = new HashMap<>();

        ITestNGMethod iTestNGMethod = iTestResult.getMethod();
        //获取测试方法对应的java.lang.reflect.Method
        Method currTestMethod = iTestNGMethod.getConstructorOrMethod().getMethod();
        Method currRealMethod = null;
        try {
            // The method is looked up again on its declaring class by name and parameter types,
            // and the annotation is read from that result.
            currRealMethod = currTestMethod.getDeclaringClass().getDeclaredMethod(currTestMethod.getName(), currTestMethod.getParameterTypes());
        } catch (NoSuchMethodException e) {
            LOGGER.error(e.getMessage(), e);
        }
        if (currRealMethod.isAnnotationPresent(ByteApiInfo.class)) {
            LOGGER.info("[有] 测试用例 {} 被 ByteApiInfo 注解修饰。", currRealMethod);
            ByteApiInfo ByteApiInfoAnno = currRealMethod.getAnnotation(ByteApiInfo.class);
            annoInfoMap.put("interName", ByteApiInfoAnno.interName());
            annoInfoMap.put("methodName", ByteApiInfoAnno.methodName());
            annoInfoMap.put("interPath", ByteApiInfoAnno.interPath());
            LOGGER.info("被测接口为：{} --- 被测方法为：{} --- 被测接口包路径为：{}", ByteApiInfoAnno.interName(), ByteApiInfoAnno.methodName(), ByteApiInfoAnno.interPath());
        } else {
            LOGGER.info("[未] 测试用例 {} 未被 ByteApiInfo 注解修饰。", iTestResult.getName());
        }

        return annoInfoMap;
    }


    /**
     * Splits a result's invocation arguments into inputs and an expected result. It returns null
     * when there are no arguments, otherwise a map whose "Parameters" and "Expect" values are
     * compact JSON strings.
     */
    private Map<String,String> getParamAndExpRes(ITestResult iTestResult){
        //返回的是Object类型数组
        Object[] paramArray = iTestResult.getParameters();
        // The fastjson constructor with true keeps insertion order, so the parameters appear in
        // argument order.
        JSONObject paramJSONObject = new JSONObject(true);
        JSONObject expJSONObject = new JSONObject(new LinkedHashMap<>());
        if (paramArray.length == 0) {
            LOGGER.info("测试用例[{}], 无入参。", iTestResult.getName());
            return null;
        }
        // Keys use the argument index, so indices stay aligned with the call. Example: ({a:1},
        // {returnJSONObject:{code:0}}) gives Parameters {"Parameter0":{"a":1}} and Expect
        // {"code":0}.
        for (int i = 0; i < paramArray.length; i++) {
            //含属性returnJSONObject的JSONObject为预期结果，其余为入参
            if (paramArray[i] instanceof JSONObject) {
                JSONObject jsonObjectParam = (JSONObject) paramArray[i];
                if (jsonObjectParam.containsKey("returnJSONObject")) {
                    // If several arguments carry returnJSONObject, the last one becomes the
                    // expectation.
                    expJSONObject = jsonObjectParam.getJSONObject("returnJSONObject");
                } else {
                    paramJSONObject.put("Parameter" + i, jsonObjectParam);
                }
            } else {
                String paramTypeName = paramArray[i] == null ? "" : paramArray[i].getClass().getTypeName();
                // Platform types are stored as they are. Other objects, and null as "null", are
                // first turned into a pretty JSON string, so they show up as quoted text inside
                // Parameters.
                if (paramTypeName.startsWith("java.") || paramTypeName.startsWith("javax.")) {
                    paramJSONObject.put("Parameter" + i, paramArray[i]);
                } else {
                    paramJSONObject.put("Parameter" + i, JSON.toJSONString(paramArray[i], true));
                }
            }
        }
        Map<String, String> paramAndExpResMap = new HashMap<>();
        LOGGER.info("打印入参:{}", JSON.toJSONString(paramJSONObject, true));
        // The compact form is stored, while the pretty forms are only logged.
        paramAndExpResMap.put("Parameters", JSON.toJSONString(paramJSONObject));
        LOGGER.info("打印预期结果:{}", JSON.toJSONString(expJSONObject, true));
        // An empty, null or absent returnJSONObject is stored as the text "NULL", the same marker
        // used when there are no parameters.
        if (expJSONObject == null || expJSONObject.size() == 0) {
            paramAndExpResMap.put("Expect", "NULL");
        } else {
            paramAndExpResMap.put("Expect", JSON.toJSONString(expJSONObject));
        }
        return paramAndExpResMap;
    }

    /**
     * 使用SubString控制长度字符串逻辑
     * @param inputStr 输入字符串
     * @param maxLength 最大长度
     * @return 截断后的字符串
     */
    private String controlStrLength(String inputStr, int maxLength){
        // The length is counted in Java chars: with maxLength 512, a 600-char string keeps its
        // first 512 chars, and a string of 512 or fewer is returned unchanged.
        if (inputStr.length() > maxLength) {
            return inputStr.substring(0, maxLength);
        } else {
            return inputStr;
        }
    }
}
