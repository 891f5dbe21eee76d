package tc.service.bean;

/**
 * VP 项目（AnalyticXML.getProject 的元素类型）。
 */
public class Project {
}
