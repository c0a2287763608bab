/*
 * Copies a fixed set of short request parameters into ParameterThreadLocal for the current thread
 * before the request goes on down the chain. Being a OncePerRequestFilter, it runs once per
 * request even if the request is dispatched again. The thread-local is cleared first, so a
 * parameter that is absent leaves its value unset rather than holding one from an earlier request
 * on the same thread.
 */
package cn.talbenor.framework.filter;

import cn.talbenor.framework.threadlocal.ParameterThreadLocal;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.filter.OncePerRequestFilter;

public class ParameterFilter extends OncePerRequestFilter {

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws ServletException, IOException {
        ParameterThreadLocal.clear();
        // Each key maps to one setter: p_o to os, p_i to iv, p_c to cjjId, p_u to uid, r_i to
        // requestId and r_c to requestChannel.
        String os = request.getParameter("p_o");
        if (os != null) {
            ParameterThreadLocal.setOs(os);
        }
        String iv = request.getParameter("p_i");
        if (iv != null) {
            try {
                // For example, p_i=12 stores the int 12.
                ParameterThreadLocal.setIv(Integer.parseInt(iv));
            } catch (NumberFormatException e) {
                // A non-numeric p_i is not set, as if it were absent.
            }
        }
        String cjjId = request.getParameter("p_c");
        if (cjjId != null) {
            ParameterThreadLocal.setCjjId(cjjId);
        }
        String uid = request.getParameter("p_u");
        if (uid != null) {
            ParameterThreadLocal.setUid(uid);
        }
        String requestId = request.getParameter("r_i");
        if (requestId != null) {
            ParameterThreadLocal.setRequestId(requestId);
        }
        String requestChannel = request.getParameter("r_c");
        if (requestChannel != null) {
            ParameterThreadLocal.setRequestChannel(requestChannel);
        }
        filterChain.doFilter(request, response);
    }
}
