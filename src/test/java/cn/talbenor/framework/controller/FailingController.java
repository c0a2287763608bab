package cn.talbenor.framework.controller;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * An application's controller that throws what the test puts in failure.
 */
@RestController
public class FailingController {

	public static Exception failure;

	@RequestMapping("/fail")
	public String fail() throws Exception {
		throw failure;
	}
}
