<%@ page contentType="text/html;charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>表单查看</title></head>
<body>
<iframe src="${pageContext.request.contextPath}/dynamicform/viewresolvercontroller/render/${MBBH}?isView=true" style="width:100%;height:90vh;border:0"></iframe>
</body>
</html>
