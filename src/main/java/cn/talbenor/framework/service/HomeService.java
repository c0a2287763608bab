/*
 * Spring service that forwards select and customizedMonitor to an optionally injected HomeMapper
 * and Monitor.
 */
package cn.talbenor.framework.service;

import cn.talbenor.framework.mapper.HomeMapper;
import cn.talbenor.framework.monitor.Monitor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class HomeService {

	/**
	 * With required = false the context starts without these beans. The field then stays null, and
	 * the forwarding call throws NullPointerException.
	 */
	@Autowired(required = false)
	private HomeMapper	homeMapper;

	@Autowired(required = false)
	private Monitor		monitor;

	public void select() {
		this.homeMapper.select();
	}

	public void customizedMonitor() {
		this.monitor.monitor();
	}

}
