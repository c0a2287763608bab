/*
 * Answers GET /home with the configured context path followed by " OK", after first running the
 * check chosen by the startup monitor type from InitParameters. NO_DB does no work, SINGLE_DB
 * calls homeService.select(), and CUSTOMIZE calls homeService.customizedMonitor().
 */
package cn.talbenor.framework.controller;

import cn.talbenor.framework.exceptions.CjjClientException;
import cn.talbenor.framework.global.InitParameters;
import cn.talbenor.framework.service.HomeService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class HomeController {

    @Autowired
    private HomeService homeService;

    @RequestMapping(value = "/home", method = RequestMethod.GET)
    public String home() {
        switch (InitParameters.getMonitorType()) {
            case NO_DB:
                break;
            case SINGLE_DB:
                homeService.select();
                break;
            case CUSTOMIZE:
                homeService.customizedMonitor();
                break;
            // Reached for any MonitorType constant not listed above, which turns the request into
            // a CjjClientException instead of an OK reply.
            default:
                throw new CjjClientException();
        }
        return getResponseString();
    }

    private String getResponseString() {
        // With a context path of "demo" the body is "demo OK".
        return InitParameters.getContextPath() + " OK";
    }

}
