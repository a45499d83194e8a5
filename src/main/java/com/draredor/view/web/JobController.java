/*
 * Reports on and extends the background job runner. The status endpoint reads the static JobStatus
 * fields and returns them while a job is running, otherwise null. The add endpoint loads a class
 * by name through the thread's context class loader and returns the boolean from JobWorker.put.
 */
package com.draredor.view.web;

import com.draredor.view.job.JobStatus;
import com.draredor.view.job.JobWorker;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/job")
public class JobController extends BaseController {

    @RequestMapping(value = "/status", method = RequestMethod.GET)
    @ResponseBody
    private Map<String, Object> getJobWorkerStatus() {
        if(JobStatus.isRunning()) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("jobName", JobStatus.jobName);
            map.put("taskIndex", JobStatus.taskIndex);
            map.put("taskCount", JobStatus.taskCount);
            map.put("taskName", JobStatus.taskName);
            return map;
        }
        // Returning null when idle lets the client tell that no job is active.
        return null;
    }

    @RequestMapping(value = "/add", method = RequestMethod.GET)
    @ResponseBody
    private boolean addJobClass(@RequestParam String name) throws InterruptedException, ClassNotFoundException {
        // The name must be fully qualified; an unknown name throws ClassNotFoundException out of
        // the handler.
        Class cls = Thread.currentThread().getContextClassLoader().loadClass(name);
        return JobWorker.put(cls);
    }

}
