/*
 * Applies incoming task rows to TaskRepository. An "I" row is converted by the injected
 * ITaskHelper and then inserted or updated, depending on whether its id is already stored. A "D"
 * row deletes the task whose id is in the third field.
 */
package kz.norvelor.services;

import java.text.DateFormat;

import kz.norvelor.Utilities;
import kz.norvelor.core.MyApplication;
import kz.norvelor.core.exceptions.NotEnoughFieldsException;
import kz.norvelor.db.TaskRepository;
import kz.norvelor.entities.Task;

public class TaskService {

    protected static DateFormat sDateFormatter = Utilities.YYYY_MM_DD_DATE_FORMATTER;

    private final ITaskHelper mTaskExtractHelper;

    public TaskService(ITaskHelper taskExtractHelper){

        mTaskExtractHelper = taskExtractHelper;
    }

    private boolean isExistTaskId(Object taskId){
        TaskRepository taskRepository = (TaskRepository)MyApplication.Registry.get("TaskRepository");
        return taskRepository.isExistTaskId(taskId);
    }

    /**
     * Chooses between update and insert by checking whether the task id is already stored.
     */
    public void upsertTask(Task task) {

        if(isExistTaskId(task.getTaskId())){
            TaskRepository taskRepository = (TaskRepository)MyApplication.Registry.get("TaskRepository");
            taskRepository.updateTask(task);
        } else {
            TaskRepository taskRepository = (TaskRepository)MyApplication.Registry.get("TaskRepository");
            taskRepository.addTask(task);
        }
    }

    /**
     * The row is laid out as action in field 1 and task id in field 2, so fewer than three fields
     * is rejected. Extraction or save errors for "I" rows are printed and swallowed, and any other
     * action is ignored.
     */
    public void processTask(String[] row) throws NotEnoughFieldsException {

        if(row.length < 3)
            throw new NotEnoughFieldsException();

        if (row[1].equals("I")) {
            try {
                upsertTask(mTaskExtractHelper.extractTask(row));
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }
        }
        if(row[1].equals("D")) {
            TaskRepository taskRepository = (TaskRepository)MyApplication.Registry.get("TaskRepository");
            taskRepository.deleteTask(row[2]);
        }
    }
}
