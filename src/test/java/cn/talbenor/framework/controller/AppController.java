package cn.talbenor.framework.controller;

import cn.talbenor.framework.util.LogUtil;

import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * An application's controller: /fail throws what the test puts in failure, /echo writes a business
 * log and answers with the body.
 */
@RestController
public class AppController {

	public static Exception failure;

	@RequestMapping("/fail")
	public String fail() throws Exception {
		throw failure;
	}

	@RequestMapping(value = "/echo", method = RequestMethod.POST)
	public String echo(@RequestBody String body) {
		LogUtil.BusinessLog(AppController.class, "echo", body);
		return body;
	}
}
