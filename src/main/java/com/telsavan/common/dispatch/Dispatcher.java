package com.telsavan.common.dispatch;

import com.telsavan.common.util.Util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

/**
 * Represents the dispatcher.  
 * 
 * It is responsible for queuing workflow requests and processing client responses.  It also
 * dispatches the requests to the {@link RequestHandler} and
 * dispatches responses to the {@link ResponseHandler}.  Requests and response processing is
 * performed on a single thread (that of this object); and individual workflow operations are
 * performed on newly spawned threads.
 */
public class Dispatcher implements Runnable, AsyncHandler {
    private static final Logger log = Logger.getLogger(Dispatcher.class);

    private final ResponseHandler responseHandler;
    private final RequestHandler requestHandler;
    /**
     * Unbounded and shared by requests, responses and worker results, so offer never fails for
     * lack of capacity.
     */
    private final BlockingQueue<Object> queue = new LinkedBlockingQueue<Object>();
    private final Thread thread;
    private boolean running = true;

    /**
     * One slot per kind: a newly taken item of the same kind marks the worker held here as
     * abandoned.
     */
    private DispatchProcessor lastRequestProcessor;
    private DispatchProcessor lastSelectionProcessor;


    /**
     * Advanced twice per dispatched item, so the first item gets log tag [0] and thread name
     * suffix 1, the next [2] and 3.
     */
    private long threadCounter = 0;
    private ThreadGroup workerThreadGroup = new ThreadGroup("WorkerThreads");
    private int errorCount;

    /**
     * Constructor.
     * @param responseHandler the handler to which this dispatcher will send responses
     * @param requestHandler the handler to which this dispatcher will send requests
     */
    public Dispatcher(ResponseHandler responseHandler, RequestHandler requestHandler) {
        this.responseHandler = responseHandler;
        this.requestHandler = requestHandler;

        // Started in the constructor, so items are taken as soon as the dispatcher exists. It is a
        // daemon thread, so it does not keep the JVM alive.
        thread = new Thread(this);
        thread.setName("RequestDispatcher");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Handle an incoming response.
     * @param response the incoming response
     */
    public void processAsync(DispatchResponse response) {
        log.debug(getClass().getSimpleName() + " received selection " + response + 
                " on thread " + Thread.currentThread());
        // A null item is dropped here because LinkedBlockingQueue rejects null elements.
        if (response != null) {
            queue.offer(response);
        }
    }

    /**
     * Handle an incoming request.
     * @param request the incoming request
     */
    public void processAsync(DispatchRequest request) {
        log.debug(getClass().getSimpleName() + " received (processAsync) request " + request + 
                " on thread " + Thread.currentThread());

        if (request != null) {
            if (request instanceof StartOverRequest) {
                // Special Case: Process Start Over requests
                //               We process the request immediately, but submit the result
                //               to the queue.
                //
                log.warn("Dispatcher received a startOverRequest.", new Exception(
                        "StartOverRequest Source"));
                // Runs on the caller's thread, ahead of anything already queued. Only a non-null
                // result goes into the queue.
                DispatchRequest result = responseHandler.processStartOver((StartOverRequest) request);
                log.info("Dispatcher got response: " + result);
                if (result != null) {
                    queue.offer(result);
                }
            } else {
                // Normal Behavior: Process all other requests asynchronously
                queue.offer(request);
            }
        }
    }

    /**
     * Block until the dispatcher thread terminates this dispatcher.
     * @throws Exception if an error occurs
     */
    public void waitFor() throws Exception {
        thread.join();
    }
    
    /**
     * Stops this dispatcher and waits for the dispatching thread to quit.  This method is called
     * to shutdown the application in an orderly way.
     */
    public void stop() {
        log.warn("Dispatcher is stopping...");
        // Cleared before the interrupt, so the interrupted take() in run() exits the loop without
        // logging a warning.
        running = false;
        thread.interrupt();
        try {
            // Waits only for the dispatcher thread. Worker threads that are still running are not
            // stopped.
            thread.join();
        } catch (Exception e) {
            log.error("Exception while joining thread.", e);
        }
        log.warn("Dispatcher has stopped.");
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    public void run() {
        String simpleName = getClass().getSimpleName();
        log.info(simpleName + " starting.");
        long count = 0;
        while (running) {
            // Block for a request or response
            long current = ++count;
            log.debug(simpleName + " - " + current + " - Will block for next object.");
            log.debug(simpleName + " - " + current + " - Active thread count: " + 
                    workerThreadGroup.activeCount());
            try {
                Object o = queue.take();
                log.info("DISPATCHER - TAKEN FROM QUEUE: " + o);
                if (o != null) {
                    // Ends the loop when taken, not when offered, so items queued earlier are
                    // still dispatched and items queued later are not.
                    if (o instanceof DoneRequest) {
                        log.info(simpleName + " - " + current + " - Received a DoneRequest.  " +
                                "Will exit.");
                        running = false;
                    } else {
                        // See if there is a running worker thread that should have "abandoned"
                        // as a result of this request or response.
                        if ((o instanceof DispatchResponse) && 
                                ((lastSelectionProcessor != null) && lastSelectionProcessor.isAlive())) {
                            log.info("DISPATCHER: Abandoning last request processor " + 
                                    lastSelectionProcessor);
                            // The old worker keeps running. Abandoning only causes the request it
                            // returns to be discarded.
                            lastSelectionProcessor.abandon();
                        } else if ((o instanceof DispatchRequest) && 
                                ((lastRequestProcessor != null) && lastRequestProcessor.isAlive())) {
                            log.info("DISPATCHER: Abandoning last request processor " + 
                                    lastRequestProcessor);
                            lastRequestProcessor.abandon();
                        }
                        // Each item gets its own worker, so the dispatcher thread never blocks on
                        // handler calls.
                        DispatchProcessor processor = new DispatchProcessor("[" + threadCounter++ + "] " + 
                                o.toString(), o);
                        Util.runThread(workerThreadGroup, "RequestDispatcherWorkerThread-" + 
                                threadCounter++, processor);
                        
                        // Recorded only after the worker has started, so the next item of the same
                        // kind can abandon it.
                        if (o instanceof DispatchResponse) {
                            lastSelectionProcessor = processor;
                        } else if (o instanceof DispatchRequest) {
                            lastRequestProcessor = processor;
                        }
                        log.info("DISPATCHER:\n" + 
                                "          LastSelection is now: " + lastSelectionProcessor + "\n" + 
                                "          LastRequest is now: " + lastRequestProcessor);
                    }
                }
            } catch (InterruptedException e) {
                // If running is already false, this interrupt came from stop() and is expected.
                if (running) {
                    log.warn(simpleName + " - " + current + " - Thread was interrupted.", e);
                }
            }
        }
        log.info(simpleName + "  exiting.");
    }

    /**
     * Represents a worker thread that processes a response or request.
     */
    public class DispatchProcessor implements Runnable {
        private final String logTag;
        private final Object object;
        /**
         * Set by the dispatcher thread through abandon() and read by the worker thread.
         */
        private volatile boolean wasAbandoned = false;
        /**
         * True from construction, so a processor counts as alive before its thread runs.
         */
        private boolean isAlive = true;

        public DispatchProcessor(String logTag, Object object) {
            this.logTag = logTag;
            this.object = object;
        }

        /**
         * Returns true if this thread is still running.
         * @return true if this thread is still running, false otherwise
         */
        public boolean isAlive() {
            return isAlive;
        }

        /**
         * Abandons the processing of this object.  This will cause the resulting request
         * to be discarded.
         */
        public void abandon() {
            wasAbandoned = true;
        }

        /* (non-Javadoc)
         * @see java.lang.Runnable#run()
         */
        public void run() {
            try {
                debug("Done blocking for object. Will process " + object + ".");
                if (object instanceof DispatchRequest) {
                    debug("Sending request to gui.");
                    // Nothing comes back from the gui here, so nothing is queued.
                    requestHandler.addRequest((DispatchRequest) object);
                } else if (object instanceof DispatchResponse) {
                    debug("Sending selection to workflow.");
                    log.info("WILL SEND: " + object + "\n\n");
                    // May block for a long time. Because it runs on the worker thread, the
                    // dispatcher keeps taking items meanwhile.
                    DispatchRequest request = responseHandler.addResponse((DispatchResponse) object);
                    log.info("Sent: " + object + "\nGot Back: " + request + "\n\n");

                    // Discard request if this worker thread's response was abandoned
                    if (wasAbandoned) {
                        // The workflow has still handled the response. Only the follow-up request
                        // is dropped.
                        debug("Workflow returned abandoned request " + request + ".  Will discard.");
                    } else {
                        debug("Workflow returned request: " + request + ".  Will put in queue.");
                        // A null result means there is no follow-up request.
                        if (request != null) {
                            queue.offer(request);
                        }
                    }
                }
            } catch(Throwable e) {
                log.error("An error occurred in dispatcher worker thread (Processor" + logTag + ").", e);
                // The count is shared by all workers and never reset. Errors 1 to 9 queue an
                // ErrorRequest; from the 10th on, errors are only logged.
                int errors;
                synchronized (Dispatcher.this) {
                    errors = ++errorCount;
                }
                if (errors < 10) {
                    // Offers neither skip nor retry. It goes through the queue like any other
                    // request, so it abandons the previous request worker.
                    queue.offer(new ErrorRequest("Error occurred.", "An unexpected error occurred." + 
                            "<br><br>" + Util.getStackTrace(e), false, false));
                }
            }
            // Also reached after an error, because every Throwable is caught above.
            isAlive = false;
        }

        @Override
        public String toString() {
            return "[Processor id=" + logTag + "]";
        }

        private void debug(String s) {
            log.debug("Processor" + logTag + " - " + s);
        }
    }
}
