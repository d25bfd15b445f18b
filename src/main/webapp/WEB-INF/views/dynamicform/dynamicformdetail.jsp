<%@ page contentType="text/html;charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>表单数据</title></head>
<body>
<p>序号：${XH}</p>
<p>记录编号：${RECORDERID}</p>
<p>业务编号：${JCJLXH}</p>
<p>模板编号：${MBBH}</p>
<p>创建人：${CJR} ${CJSJ}</p>
<p>修改人：${XGR} ${XGSJ}</p>
<pre>${FORMDATA}</pre>
</body>
</html>
