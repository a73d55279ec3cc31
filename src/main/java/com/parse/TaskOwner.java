package com.parse;

/**
 * STAND-IN (plain): the owner that a stored task is handed to would outgrow the pieces here; it
 * takes the task on as its own, keeping its outcome and dropping its result.
 */
class TaskOwner
{
    static Task<Void> adoptTask(TaskOwner owner, Task task)
    {
        return task.makeVoid();
    }
}
