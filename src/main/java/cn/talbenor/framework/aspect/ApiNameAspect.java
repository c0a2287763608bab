/*
 * Stores the intercepted call's short signature as the current thread's API name, then runs the
 * call and returns its result unchanged.
 */
package cn.talbenor.framework.aspect;

import cn.talbenor.framework.threadlocal.StatisticsThreadLocal;

import org.aspectj.lang.ProceedingJoinPoint;
import org.springframework.stereotype.Component;

@Component
public class ApiNameAspect {

    public Object saveApiName(ProceedingJoinPoint pjp) throws Throwable {
        StatisticsThreadLocal.setApiName(pjp.getSignature().toShortString());
        return pjp.proceed();
    }

}
