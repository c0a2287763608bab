/*
 * Spring calls setServletContext when it creates this bean, which copies the contextPath and
 * monitorType servlet init parameters into the static InitParameters. A missing or empty
 * monitorType falls back to SINGLE_DB, and an unknown name makes valueOf throw.
 */
package cn.talbenor.framework.global;

import cn.talbenor.framework.monitor.MonitorType;

import javax.servlet.ServletContext;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;
import org.springframework.web.context.ServletContextAware;

@Component
public class InitParameterLoader implements ServletContextAware {

    @Override
    public void setServletContext(ServletContext servletContext) {
        InitParameters.setContextPath(servletContext.getInitParameter("contextPath"));
        String monitorTypeStr = servletContext.getInitParameter("monitorType");
        if (StringUtils.isNotEmpty(monitorTypeStr)) {
            InitParameters.setMonitorType(MonitorType.valueOf(monitorTypeStr));
        } else {
            InitParameters.setMonitorType(MonitorType.SINGLE_DB);
        }
    }
}
