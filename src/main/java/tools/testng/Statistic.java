/*
 * Plain data holder for one test execution record: nineteen String properties, each with a public
 * getter and setter and no other logic. C3P0Util.executeInsertByJavaBean reads it through
 * Introspector, so every #{name} in the mapped insert statement must equal one of these property
 * names exactly. An unset property is passed to setObject as null, since no field has an
 * initializer.
 */
package tools.testng;

/**
 * 一条测试执行记录，由TestngListener组装，经C3P0Util写入DB_CCC_RECORDS
 */
public class Statistic {
    private String uniqueTag;
    private String projectName;
    private String suiteName;
    private String className;
    private String testName;
    /**
     * Like every other field this is a String, so a Boolean such as an AssertAssertion map value
     * has to be turned into text before setAssertion accepts it.
     */
    private String assertion;
    private String testAnnoInfo;
    private String testParameters;
    private String expect;
    private String errorMsg;
    private String stackTrace;
    private String interName;
    private String methodName;
    private String interPath;
    private String methodParameters;
    private String testResult;
    /**
     * duration, startTime and finishTime are Strings too, so any number or time is formatted
     * before it is set and is bound as text.
     */
    private String duration;
    private String startTime;
    private String finishTime;

    /**
     * Property names come from these accessor names: getUniqueTag gives uniqueTag, which is what a
     * #{uniqueTag} placeholder must match.
     */
    public String getUniqueTag() {
        return uniqueTag;
    }

    public void setUniqueTag(String uniqueTag) {
        this.uniqueTag = uniqueTag;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getSuiteName() {
        return suiteName;
    }

    public void setSuiteName(String suiteName) {
        this.suiteName = suiteName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public String getAssertion() {
        return assertion;
    }

    public void setAssertion(String assertion) {
        this.assertion = assertion;
    }

    public String getTestAnnoInfo() {
        return testAnnoInfo;
    }

    /**
     * Introspector lower-cases only the leading letter, so this pair gives property testAnnoInfo
     * with its inner capitals kept.
     */
    public void setTestAnnoInfo(String testAnnoInfo) {
        this.testAnnoInfo = testAnnoInfo;
    }

    public String getTestParameters() {
        return testParameters;
    }

    public void setTestParameters(String testParameters) {
        this.testParameters = testParameters;
    }

    public String getExpect() {
        return expect;
    }

    public void setExpect(String expect) {
        this.expect = expect;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    public void setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
    }

    /**
     * interName, methodName and interPath use the same names as the attributes of the ByteApiInfo
     * annotation in ListenerSample.
     */
    public String getInterName() {
        return interName;
    }

    public void setInterName(String interName) {
        this.interName = interName;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getInterPath() {
        return interPath;
    }

    public void setInterPath(String interPath) {
        this.interPath = interPath;
    }

    public String getMethodParameters() {
        return methodParameters;
    }

    public void setMethodParameters(String methodParameters) {
        this.methodParameters = methodParameters;
    }

    public String getTestResult() {
        return testResult;
    }

    public void setTestResult(String testResult) {
        this.testResult = testResult;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(String finishTime) {
        this.finishTime = finishTime;
    }
}
